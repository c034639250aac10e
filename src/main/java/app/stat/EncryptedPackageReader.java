package app.stat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;

public class EncryptedPackageReader
{
    public InputStream input;
    public CrcCountingStream headerStream;
    public LimitedInputStream limitedStream;
    public CipherInputStream cipherStream;
    public GZIPInputStream gzipStream;
    public InputStream bufferedInput;
    public InputStream decodedStream;

    public EncryptedPackageReader()
    {
        input = null;
        headerStream = null;
        limitedStream = null;
        cipherStream = null;
        gzipStream = null;
        bufferedInput = null;
        decodedStream = null;
    }

    public boolean decode(InputStream input, long fileLength, OutputStream output, Key privateKey)
            throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        Cipher rsaCipher = null;
        try {
            rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
        } catch(Exception e) {
            rsaCipher = null;
        }

        if(rsaCipher == null) {
            return false;
        }

        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        final byte[] buffer = new byte[65536];  // 64K

        this.input = input;
        this.headerStream = new CrcCountingStream(this.input);
        this.bufferedInput = this.headerStream;

        InputStream inStream = this.bufferedInput;
        String magic = StreamReader.readString(inStream, 4);
        ClipUtils.checkpoint(inStream);
        if (!magic.equals("SSBG")) {
            throw new RuntimeException(CommonUtils.concat("bad magic: ", magic));
        }

        byte[] sign = StreamReader.readBytes(inStream);
        ClipUtils.checkpoint(inStream);
        byte[] encryptedKeyIV = StreamReader.readBytes(inStream);
        ClipUtils.checkpoint(inStream);
        boolean compression = (StreamReader.readInt(inStream) == 1);
        ClipUtils.checkpoint(inStream);
        if (DebugFlags.enabled) {
            ClipUtils.log("read header done");
        }

        int headerLength = StreamReader.readInt(this.bufferedInput);

        byte[] encodedKeyIV = rsaCipher.doFinal(encryptedKeyIV);

        SecretKeySpec k = new SecretKeySpec(encodedKeyIV, "AES");
        byte[] iv = null;
        if (encodedKeyIV != null) {
            if (encodedKeyIV.length != 0)
            {
                // IV is the first 16 bytes of the SHA-1 of the key
                iv = new byte[16];
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    md.reset();
                    md.update(encodedKeyIV);
                    byte[] sha1 = md.digest();
                    for (int i = 0; i < 16; ++i) {
                        iv[i] = sha1[i];
                    }
                } catch(NoSuchAlgorithmException e) {
                    iv = null;
                }
            }
        }

        cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
        this.limitedStream = new LimitedInputStream(this.headerStream, fileLength - (headerLength + 16));
        this.cipherStream = new CipherInputStream(this.limitedStream, cipher);
        if (compression) {
            this.gzipStream = new GZIPInputStream(this.cipherStream, 8192);
            this.decodedStream = this.gzipStream;
        }
        else {
            this.decodedStream = this.cipherStream;
        }

        int bytesRead;
        do {
            try {
                bytesRead = this.decodedStream.read(buffer);
                if (bytesRead > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            }
            catch (Throwable t) {
                output.close();
                this.decodedStream.close();
                throw t;
            }
        } while (bytesRead > 0);
        output.close();
        this.decodedStream.close();

        inStream = this.headerStream;
        long checksum = this.headerStream.checksum.getValue();
        long sourceLength = this.headerStream.byteCount;
        ClipUtils.checkpoint(inStream);
        int checksum2 = StreamReader.readInt(inStream);
        if ((int) checksum != checksum2) {
            throw new RuntimeException(CommonUtils.builder("bad crc: real=").append(Long.toHexString(checksum)).append(", expect=").append(Long.toHexString(checksum2)).toString());
        }
        int dataLength = StreamReader.readInt(inStream);
        if (16 + sourceLength != dataLength) {
            throw new RuntimeException("bad fileSize: real=" + sourceLength + ", expect=" + dataLength);
        }
        String magic2 = StreamReader.readString(inStream, 4);
        if (!magic2.equals("SSED")) {
            throw new RuntimeException("bad magic: SSED");
        }
        if (DebugFlags.enabled) {
            ClipUtils.log("Decode sucess. data integraty is verified.");
        }
        return true;
    }
}
