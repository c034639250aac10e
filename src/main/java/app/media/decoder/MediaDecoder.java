package app.media.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import app.media.bytes.MediaUtils;
import app.media.codec.AudioBufferCallback;
import app.media.codec.CodecWrapper;
import app.util.Logger;
import app.media.codec.MediaBuffer;
import app.media.text.CommonUtils;
import log.dispatch.LogHub;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Decode audio/video
 *
 */
@TargetApi(21)
public abstract class MediaDecoder implements Runnable, AudioBufferCallback
{
	/*-------------------------------------------------------------------------*\
	 * PUBLIC VARIABLES
	\*-------------------------------------------------------------------------*/
	public final Object lock = new Object();

	/**
	 * Decode callbacks, called on the decoder thread or posted to the handler.
	 */
	public interface DecoderCallback
	{
		/**
		 * Callbacks arrive in this order: onStart, then onInputFormat from prepareCodec(), then
		 * onOutputFormat before the first onOutput, then onOutputEnd at output EOS, and finally
		 * either onError or onEnd once the codec has been released.
		 */
		void onStart(MediaDecoder dec, boolean isAudio);
		void onInputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format);
		void onOutputFormat(MediaDecoder dec, boolean isAudio, MediaFormat format);
		void onOutput(MediaDecoder dec, boolean isAudio, MediaBuffer buffer);
		void onError(MediaDecoder dec, boolean isAudio, Exception e);
		void onOutputEnd(MediaDecoder dec, boolean isAudio);
		void onEnd(MediaDecoder dec, boolean isAudio);
	}

	/**
	 * Decoder owner.
	 */
	public interface DecoderOwner
	{
		void onRendererEndOfStream(boolean main, int trackTimeMs);
		void onMediaPrepared(boolean main, int totalMs, ByteBuffer header);
		/** Drops the audio the owner has queued for output (called when the decoder flushes for a seek). */
		void flushOutput();
	}
	public DecoderCallback callback;
	public DecoderOwner owner;
	public MediaExtractor extractor;
	public MediaFormat inputFormat;
	public CodecWrapper codec;
	public boolean enabled;
	public boolean inputEnded;
	public boolean outputEnded;
	public boolean exactSeek = false;
	public volatile boolean stopped;
	public volatile boolean paused;
	public volatile boolean releasing;
	public long startTimeUs = 0;
	/**
	 * Negative means no end time.
	 */
	public long endTimeUs = -1;
	public List<MediaBuffer> freeBuffers = new ArrayList<MediaBuffer>();
	public int pendingOutputs = 0;
	public Exception error = null;
	/**
	 * For video, the presentation time of the last queued sample, or -1 while no such sample is
	 * known. Output with this timestamp counts as end of stream.
	 */
	public long eosTimeUs;
	public boolean timeInMillis = false;
	public volatile boolean looping = true;

	/* set by requestFlush(), consumed by seekAndFlush() on the decoder
	 * thread. */
	public volatile boolean flushRequested = false;

	/**
	 * True while run() is looping. release() waits until it turns false.
	 */
	public volatile boolean decodingActive = false;
	/**
	 * True only during the first pass of run(). seekAndFlush() skips flushing the codec while it
	 * is set.
	 */
	public volatile boolean loopActive = true;
	public boolean startReached = false;
	public boolean eosReached = false;
	public boolean formatApplied = false;
	/**
	 * Index of an output buffer held back until the output format has been reported, or -1.
	 */
	public int pendingIndex = -1;
	/* set while prepareCodec() releases the old codec, so the extractor stays open. */
	private volatile boolean keepExtractor = false;

	/* if it is not null, callbacks are posted on it, otherwise they are
	 * called directly on the decoder thread. */
	public Handler handler = null;

	/* reused for every output buffer. */
	public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

	/**
	 * Generate log with media type.
	 */
	public static String tagWithMediaType(boolean isAudio, String format)
	{
		// For example, (true, "flush") gives "[audio]flush".
		return new StringBuffer()
			.append("[").append(isAudio ? "audio" : "video").append("]")
			.append(format)
			.toString();
	}

	/*-------------------------------------------------------------------------*\
	 * ABSTRACT METHODS
	\*-------------------------------------------------------------------------*/
	public abstract MediaFormat selectTrack(MediaExtractor ex);
	/**
	 * May return null, in which case prepareCodec() returns false.
	 */
	public abstract CodecWrapper createCodec(MediaFormat format);
	public abstract boolean isAudio();

	/*-------------------------------------------------------------------------*\
	 * BASIC METHODS
	\*-------------------------------------------------------------------------*/
	public void seek(long startTimeUs, long endTimeUs)
	{
		seek(startTimeUs, endTimeUs, true, true);
	}

	public void seek(long startTimeUs, long endTimeUs, boolean exactSeek)
	{
		seek(startTimeUs, endTimeUs, exactSeek, true);
	}

	/**
	 * Set or reset start and end time.
	 * @param startTimeUs output buffers earlier than this are dropped.
	 * negative values are clamped to 0.
	 * @param endTimeUs once the next sample time exceeds it, input ends.
	 * <0 to ignore.
	 * @param exactSeek seek to the previous sync frame and drop frames
	 * before the start time; otherwise seek to the closest sync frame and
	 * move the start time there.
	 * @param flush whether or not reset stream.
	 */
	public void seek(long startTimeUs, long endTimeUs,
					 boolean exactSeek, boolean flush)
	{
		// A value of -5 becomes 0. endTimeUs is not clamped.
		this.startTimeUs = Math.max(startTimeUs, 0);
		this.endTimeUs = endTimeUs;
		this.exactSeek = exactSeek;

		// A stream that has already ended must be flushed to produce anything again, even when
		// flush is false.
		if (flush || inputEnded || outputEnded)
		{
			requestFlush();
		}
	}

	public void log(String format)
	{
		Logger.verbose("mdr", tagWithMediaType(isAudio(), format));
	}
	/**
	 * Prepare data source.
	 * @param source
	 * @return true if a track was selected
	 */
	public boolean setDataSource(String source)
	{
		try
		{
			extractor = new MediaExtractor();
			extractor.setDataSource(source);

			inputFormat = selectTrack(extractor);
		}
		catch (Exception e)
		{
			e.printStackTrace();// ignore
		}

		// This is false when setDataSource or selectTrack threw or when no track was selected. The
		// extractor may still be non-null.
		return inputFormat != null;
	}

	public boolean isPaused()
	{
		synchronized (lock)
		{
			return enabled && paused;
		}
	}

	public void pause()
	{
		synchronized (lock)
		{
			if (enabled && !stopped && !paused)
			{
				paused = true;
				lock.notifyAll();
			}
		}
	}
	public void resume()
	{
		synchronized (lock)
		{
			if (! enabled || stopped || !paused) return;
			if (paused)
			{
				paused = !paused;
			}
			lock.notifyAll();
		}
	}

	public void start()
	{
		synchronized (lock)
		{
			enabled = true;
			inputEnded = outputEnded = false;
			stopped = paused = false;
			releasing = false;
			eosTimeUs = -1;
		}
		// Each call starts a new decoder thread running run().
		new Thread(this, "mDecoder").start();
	}
	public void stop()
	{
		synchronized (lock)
		{
			log("stop " + stopped);
			if (!enabled) release();
			if (stopped) return;
			stopped = true;
			lock.notifyAll();
		}
	}

	/**
	 * Request to flush media decoder.
	 */
	public void requestFlush()
	{
		synchronized (lock)
		{
			Logger.verbose("mdr", tagWithMediaType(isAudio(), "flush media decoder"));
			// Once stopped, flush requests are dropped.
			if (stopped) return;
			flushRequested = true;
		}
	}

	/**
	 * Handle output format changes.
	 */
	public final void onOutputFormatChanged()
	{
		MediaFormat outputFormat = codec.getOutputFormat();
		String format = CommonUtils.concat("output format has changed to ", outputFormat);
		Logger.debug("mdr", tagWithMediaType(isAudio(), format));
		if (callback != null)
		{
			if (handler != null)
			{
				handler.post(new FormatNotifier(this, callback, outputFormat));
			}
			else callback.onOutputFormat(this, isAudio(), outputFormat);
		}

		// report audio with more than two channels.
		if (isAudio())
		{
			// -1 when the format has no channel count, so that case is never reported.
			int ncc = MediaUtils.getIntOrDefault(outputFormat,
				MediaFormat.KEY_CHANNEL_COUNT, -1);
			if (ncc > 2)
				LogHub.logMessage("media_sdk", "audio_mult_ch", "" + ncc);
		}
	}

	/**
	 * Seek back or forth and flush codec if needed.
	 */
	public final void seekAndFlush()
	{
		boolean needFlush = false;
		synchronized (lock)
		{
			if (!stopped && flushRequested)
			{
				flushRequested = false;
				needFlush = true;
			}
		}

		// flush codecs and seek to start time
		if (needFlush)
		{
			if (owner != null)
			{
				isAudio();
				owner.flushOutput();
			}

			boolean mustFlush = false;
			if (extractor != null)
			{
				// No seek and no codec flush are needed when the extractor already sits on the
				// start time.
				mustFlush = startTimeUs != extractor.getSampleTime();

				if (mustFlush)
				{
					if (exactSeek)
					{
						// Exact seek starts from a sync frame at or before the start. For video,
						// the other modes are tried in turn while the sample time still lands
						// after the start.
						extractor.seekTo(startTimeUs,
							MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
						// video: try other seek modes while the extractor
						// lands after the start time.
						if (!isAudio())
						{
							if (extractor.getSampleTime() > startTimeUs)
								extractor.seekTo(startTimeUs,
									MediaExtractor.SEEK_TO_NEXT_SYNC);
							if (extractor.getSampleTime() > startTimeUs)
								extractor.seekTo(startTimeUs,
									MediaExtractor.SEEK_TO_CLOSEST_SYNC);
							if (extractor.getSampleTime() > startTimeUs)
								extractor.seekTo(startTimeUs,
									MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
						}
					}
					else
					{
						extractor.seekTo(startTimeUs,
							MediaExtractor.SEEK_TO_CLOSEST_SYNC);
					}

					// update startTimeUs to avoid ignoring the very first
					// frame after seek.
					if (!exactSeek)
					{
						// Moving the start to the landed sync frame keeps onOutputBuffer from
						// dropping it. For example, start 2,000,000 landing at 2,500,000 with end
						// 2,200,000 raises the end to 2,500,000.
						startTimeUs = extractor.getSampleTime();
						if (endTimeUs >= 0 && startTimeUs > endTimeUs)
							endTimeUs = startTimeUs;
					}
				}
			}

			// there is pending data in codec to flush
			if (codec != null && !loopActive)
			{
				if (inputEnded || outputEnded || mustFlush)
				{
					// we can not flush mediacodec while there are pending
					// buffers. wait until buffers are back to the codec,
					// then flush
					synchronized (lock)
					{
						// Flushing invalidates output buffers still held by consumers. Wait until
						// onBufferReleased brings the count to 0, checking every 10 ms, unless
						// stop() is called.
						if (pendingOutputs > 0)
						{
							log("wait for all buffers back. count: " + pendingOutputs);
						}
						try
						{
							while (!stopped && pendingOutputs > 0)
							{
								lock.wait(10);
							}
						}
						catch (InterruptedException e)
						{
							// stop waiting
						}
					}

					Logger.verbose("mdr", tagWithMediaType(isAudio(), "flush MediaCodec"));
					try
					{
						if (codec != null)
							codec.codec.flush();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
				}
			}

			// reset flags
			startReached = false;
			// Clearing these lets the next pass queue input and drain output again from the new
			// position.
			eosReached = false;
			inputEnded = false;
			outputEnded = false;
			eosTimeUs = -1;
		}
	}

	public boolean prepareCodec()
	{
		if (codec != null)
		{
			keepExtractor = true;
			release();
			keepExtractor = false;
		}

		// pause(), resume() and isPaused() have no effect until start() sets enabled again.
		enabled = false;
		if (inputFormat != null)
		{
			log("onInputFormatReceived " + inputFormat);
			if (callback != null)
			{
				if (handler != null)
				{
					handler.post(new InputFormatNotifier(this, callback, inputFormat));
				}
				else callback.onInputFormat(this, isAudio(), inputFormat);
			}

			codec = createCodec(inputFormat);
			if (codec != null)
			{
				return true;
			}
			else return false;
		}
		return false;
	}

	public void release()
	{
		synchronized (lock)
		{
			// Setting stopped makes run() leave its loop. notifyAll wakes it if it is parked in
			// pause.
			if (!stopped)
			{
				stopped = true;
				lock.notifyAll();
			}

			releasing = true;
			// release by order
			// wait for all buffers back.
			if (pendingOutputs > 0)
			{
				log("wait for all buffers back. count: " + pendingOutputs);
			}

			// wait for stopping run() loop
			if (decodingActive)
			{
				Logger.verbose("mdr", tagWithMediaType(isAudio(), "wait for breaking run work"));
			}

			try
			{
				// This waits for both the run loop and all outstanding output buffers. run()
				// clears decodingActive itself before it calls release(), so it does not wait on
				// itself.
				while (decodingActive || pendingOutputs > 0)
				{
					lock.wait(10);
				}
			}
			catch (InterruptedException e)
			{
				// stop waiting
			}

			if (codec != null)
			{
				try
				{
					// The codec is stopped before release(). The finally block releases and nulls
					// it even if stop() throws.
					codec.codec.stop();
				}
				catch (Exception e)
				{
					Logger.error("mdr", tagWithMediaType(isAudio(), "failed stop MediaCodec"), e);
				}
				finally
				{
					Logger.verbose("mdr", tagWithMediaType(isAudio(), "release MediaCodec dec"));
					codec.release();
					codec = null;
				}
			}

			if (extractor != null && !keepExtractor)
			{
				extractor.release();
				extractor = null;
			}

			// Pooled wrappers carry buffer indices of the released codec.
			freeBuffers.clear();
		}
	}

	/**
	 * Override Runnable interface
	 */
	@Override public void run()
	{
		if (callback != null)
		{
			if (handler != null)
				handler.post(new StartNotifier(this, callback));
			else callback.onStart(this, isAudio());
		}

		loopActive = true;
		decodingActive = true;
		while (!stopped)
		{
			// paused as long as we could.
			synchronized (lock)
			{
				// This waits without a timeout. pause(), resume(), stop() and release() wake it
				// with notifyAll.
				while (!stopped && paused)
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}

			// seek and flush if requested
			seekAndFlush();

			// output buffers
			{
				// loop to get all the output buffers.
				boolean oloop = false;
				// Drain output until no buffer is ready, EOS is seen, an error occurs or looping
				// is cleared.
				do
				{
					if (codec != null && !outputEnded && !stopped)
					{
						// output pending?
						if (error != null)
						{
							oloop = false;
						}
						else if (paused)
						{
							oloop = false;
						}
						else try
						{
							int outputBufferIndex;
							// A held-back buffer is handled here before any new dequeue.
							// bufferInfo still describes it because nothing was dequeued in
							// between.
							if (pendingIndex >= 0) outputBufferIndex = pendingIndex;
							else outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000L);

							// keep the buffer until the output format has been reported
							if (outputBufferIndex >= 0 && !formatApplied)
							{
								// The buffer is kept and the step is treated as a format change,
								// so onOutputFormat always precedes the first onOutput.
								pendingIndex = outputBufferIndex;
								outputBufferIndex = MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
							}

							if (outputBufferIndex >= 0)
							{
								pendingIndex = -1;
								ByteBuffer buffer;
								boolean eos;

								buffer = codec.getOutputBuffer(outputBufferIndex);
								// EOS flag, or the video buffer carrying the
								// last queued input sample
								eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 
									|| !isAudio() && eosTimeUs >= 0 && bufferInfo.presentationTimeUs == eosTimeUs;
								if (eos)
								{
									// The flag is set so consumers also see EOS when it was
									// detected only by eosTimeUs.
									bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
									// clear an empty EOS buffer.
									if (bufferInfo.size <= 0)
									{
										if (buffer != null)
										{
											buffer.position(0);
											buffer.limit(0);
										}
										bufferInfo.size = 0;
									}
								}
								// need to process when buffer is possibly
								// empty(onOutput will be called).
								onOutputBuffer(outputBufferIndex, buffer, bufferInfo, eos);
								// even if the output buffer is empty, we
								// need to check whether the
								// stream is output eof.
								if (eos)
								{
									log("saw output EOS. <" + bufferInfo.size + " " + bufferInfo.presentationTimeUs + ">");
									// The thread parks in the pause wait after EOS until resume() or
									// stop(); a flush requested by seek() runs once it is resumed.
									pause();
									outputEnded = true;
									if (callback != null)
									{
										if (handler != null)
										{
											handler.post(new EosNotifier(this, callback));
										}
										else callback.onOutputEnd(this, isAudio());
									}
								}
								oloop = !eos;
							}
							else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
							{
								formatApplied = true;
								onOutputFormatChanged();
								oloop = true;
							}
							else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
							{
								// Buffers are fetched by index, so nothing needs refreshing here.
								oloop = true;
							}
							else
							{
								// No output was ready within the 10 ms timeout.
								oloop = false;
							}
						}
						catch (IllegalStateException e)
						{
							e.printStackTrace();

							// The error is kept and the loop stopped. run() reports it through
							// onError after release.
							error = e;
							stop();
							oloop = false;
						}
					}
					else oloop = false;
				}
				while (oloop && looping);
			}

			// input enqueue
			{
				// enqueue until this buffer is filled, or stream EOS is met.
				boolean sloop = false;
				do
				{
					if (codec != null && !inputEnded && !stopped)
					{
						if (error != null)
							sloop = false;
						else if (paused) sloop = false;
						else try
						{
							// The timeout is 10,000 us, that is 10 ms.
							int inputBufferIndex = codec.dequeueInputBuffer(10000L);
							if (inputBufferIndex >= 0)
							{
								ByteBuffer buffer = codec.getInputBuffer(inputBufferIndex);
								if (buffer != null) sloop = true;
								else
								{
									sloop = false;
									// continue jumps to the loop condition, and with sloop false
									// the loop ends.
									continue;
								}

								boolean eos = false;
								int sampleSize = extractor.readSampleData(buffer, 0);
								long presentationTimeUs = extractor.getSampleTime();
								// The sample is read before advance(), so the getSampleTime()
								// below gives the time of the next sample. That value is -1 past
								// the last sample.
								extractor.advance();

								// check end time
								long nextTimeUs = extractor.getSampleTime();

								// With end 5,000,000 and the next sample at 5,033,333, the current
								// sample is the last one.
								if (nextTimeUs < 0 || endTimeUs >= 0
									&& nextTimeUs > endTimeUs)
								{
									eos = true;
								}
								// For video, the end was hit before any sample at or after the
								// start was queued. Start-time dropping and end-time trimming are
								// then skipped so that a frame still comes out.
								if (!startReached && eos && !isAudio())
								{
									eosReached = true;
								}
								// create an empty buffer to input.
								if (endTimeUs >= 0)
								{
									// in microseconds!
									long bufferTimeUs = presentationTimeUs;
									// truncate to whole milliseconds
									if (timeInMillis)
									{
										// For example, 5,000,999 becomes 5,000,000, so a sample in
										// the same millisecond as endTimeUs is not cut.
										bufferTimeUs = 1000 * (bufferTimeUs / 1000);
									}
									if (bufferTimeUs > endTimeUs && !eosReached)
									{
										// A size of 0 turns this input into the empty EOS buffer
										// below.
										sampleSize = 0;
									}
								}
								
								// no more data for input, wait for a full eos.
								if (eosTimeUs >= 0)
								{
									// After the last video sample is queued, the next input buffer
									// becomes the EOS marker.
									sampleSize = 0;
								}
								
								if (sampleSize > 0)
								{
									if (presentationTimeUs >= startTimeUs)
									{
										startReached = true;
									}
									codec.queueInputBuffer(inputBufferIndex,
										0, sampleSize,
										presentationTimeUs,
										0);
									if (eos && !isAudio())
									{
										log("saw input EOS ~1. <" + sampleSize + " " + presentationTimeUs + ">");
										// Output carrying this timestamp will be treated as EOS
										// without waiting for the codec's EOS flag.
										eosTimeUs = presentationTimeUs;
									}
								}
								else
								{
									// queue an empty EOS buffer.
									Logger.verbose("mdr", tagWithMediaType(isAudio(), "saw input EOS ~2."));
									codec.queueInputBuffer(inputBufferIndex,
										0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
									inputEnded = true;
									sloop = false;
								}
							}
							else sloop = false;
						}
						catch (IllegalStateException e)
						{
							e.printStackTrace();

							error = e;
							stop();
							sloop = false;
						}
					}
					else sloop = false;
				}
				while (sloop && looping);
			}

			// Later passes may flush the codec in seekAndFlush().
			loopActive = false;
		}

		// release all resources. cancel pending loop for release()
		decodingActive = false;
		// need to release by ourselves
		release();

		// Exactly one of onError and onEnd is sent, after all resources are released.
		if (this.error != null)
		{
			if (callback != null)
			{
				if (handler != null)
				{
					handler.post(new ErrorNotifier(this, callback, error));
				}
				else callback.onError(this, isAudio(), error);
			}
		}
		else
		{
			if (callback != null)
			{
				if (handler != null)
				{
					handler.post(new EndNotifier(this, callback));
				}
				else callback.onEnd(this, isAudio());
			}
		}
	}
	public final void onOutputBuffer(final int bufferIndex,
								ByteBuffer buffer,
								MediaCodec.BufferInfo info, boolean eos)
	{
		if (callback != null)
		{
			MediaBuffer out = null;
			synchronized (lock)
			{
				// Wrappers returned through onBufferReleased are reused. BufferInfo is copied
				// because bufferInfo is overwritten by every dequeue.
				if (freeBuffers.isEmpty())
				{
					out = new MediaBuffer(this, bufferIndex, buffer, info.presentationTimeUs);
					out.bufferInfo = new MediaCodec.BufferInfo();
					out.bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
				}
				else
				{
					out = freeBuffers.remove(0);
					out.data = buffer;
					out.timestampUs = info.presentationTimeUs;
					out.bufferIndex = bufferIndex;
					out.bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
				}
			}

			// drop frames before the start time.
			if (info.presentationTimeUs < startTimeUs && !eos && !eosReached)
			{
				codec.codec.releaseOutputBuffer(bufferIndex, false);
			}
			else
			{
				synchronized (lock)
				{
					// Every delivered buffer must come back through onBufferReleased, or flush and
					// release() keep waiting.
					++pendingOutputs;
				}
				if (callback != null)
				{
					if (handler != null)
						handler.post(new OutputNotifier(this, callback, out));
					else callback.onOutput(this, isAudio(), out);
				}
			}
		}
		else codec.codec.releaseOutputBuffer(bufferIndex, true);
	}
	public void setCallback(DecoderCallback callback)
	{
		this.callback = callback;
		// This clears any handler, so callbacks are called directly on the decoder thread until
		// handler is set again.
		this.handler = null;
	}
	/**
	 * Receive buffers handed back by the consumer.
	 * @param buf the returned buffer
	 * @param isRendered whether the buffer should be rendered
	 */
	@Override
	public void onBufferReleased(MediaBuffer buf, boolean isRendered)
	{
		synchronized (lock)
		{
			// The count drops even when the codec is gone, so release() can finish.
			--pendingOutputs;

			if (codec != null)
			{
				// return the buffer to the codec and keep the wrapper for reuse
				try
				{
					// An empty buffer, such as a cleared EOS buffer, is never rendered.
					codec.codec.releaseOutputBuffer(buf.bufferIndex, isRendered
						&& buf.bufferInfo.size > 0);
					// A wrapper is pooled only when the codec accepted it back.
					freeBuffers.add(buf);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (releasing && pendingOutputs <= 0)
				Logger.verbose("mdr", tagWithMediaType(isAudio(), "all buffers back"));
		}
	}

	/**
	 * Known software decoder names.
	 */
	public final HashSet<String> softwareCodecs;
	public MediaDecoder()
	{
		softwareCodecs = new HashSet<String>();
		softwareCodecs.add("OMX.SEC.h263.sw.dec");
		softwareCodecs.add("OMX.SEC.avc.sw.dec");
		softwareCodecs.add("OMX.SEC.mpeg4.sw.dec");
		softwareCodecs.add("OMX.SEC.vc1.sw.dec");
		softwareCodecs.add("OMX.SEC.wmv7.dec");
		softwareCodecs.add("OMX.SEC.wmv8.dec");
		softwareCodecs.add("OMX.SEC.mp43.dec");
		softwareCodecs.add("OMX.SEC.h263sr.dec");
		softwareCodecs.add("OMX.SEC.vp8.dec");
		softwareCodecs.add("OMX.google.h264.decoder");
		softwareCodecs.add("OMX.google.mpeg4.decoder");
		softwareCodecs.add("OMX.google.h263.decoder");
		softwareCodecs.add("OMX.google.vp8.decoder");
		softwareCodecs.add("OMX.google.vp9.decoder");
	}

	/*-------------------------------------------------------------------------*\
	 * POST CALLBACK
	\*-------------------------------------------------------------------------*/
	/**
	 * Run notifier on the handler's thread.
	 */
	private static class StartNotifier implements Runnable
	{
		private final DecoderCallback callback;
		private final MediaDecoder decoder;

		public StartNotifier(MediaDecoder decoder, DecoderCallback callback)
		{
			this.callback = callback;
			this.decoder = decoder;
		}

		@Override public void run()
		{
			callback.onStart(decoder, decoder.isAudio());
		}
	}

	private static class InputFormatNotifier implements Runnable
	{
		private final DecoderCallback callback;
		private final MediaDecoder decoder;
		private final MediaFormat format;

		public InputFormatNotifier(MediaDecoder decoder, DecoderCallback callback, MediaFormat format)
		{
			this.callback = callback;
			this.decoder = decoder;
			this.format = format;
		}

		@Override public void run()
		{
			callback.onInputFormat(decoder, decoder.isAudio(), format);
		}
	}

	private static class FormatNotifier implements Runnable
	{
		private final DecoderCallback callback;
		private final MediaDecoder decoder;
		private final MediaFormat format;

		public FormatNotifier(MediaDecoder decoder, DecoderCallback callback, MediaFormat format)
		{
			this.callback = callback;
			this.decoder = decoder;
			this.format = format;
		}

		@Override public void run()
		{
			callback.onOutputFormat(decoder, decoder.isAudio(), format);
		}
	}

	private static class OutputNotifier implements Runnable
	{
		private final DecoderCallback callback;
		private final MediaDecoder decoder;
		private final MediaBuffer buffer;

		public OutputNotifier(MediaDecoder decoder, DecoderCallback callback, MediaBuffer buffer)
		{
			this.callback = callback;
			this.decoder = decoder;
			this.buffer = buffer;
		}

		@Override public void run()
		{
			callback.onOutput(decoder, decoder.isAudio(), buffer);
		}
	}

	private static class ErrorNotifier implements Runnable
	{
		private final DecoderCallback callback;
		private final MediaDecoder decoder;
		private final Exception e;

		public ErrorNotifier(MediaDecoder decoder, DecoderCallback callback, Exception e)
		{
			this.callback = callback;
			this.decoder = decoder;
			this.e = e;
		}

		@Override public void run()
		{
			callback.onError(decoder, decoder.isAudio(), e);
		}
	}

	private static class EosNotifier implements Runnable
	{
		private final DecoderCallback callback;
		private final MediaDecoder decoder;

		public EosNotifier(MediaDecoder decoder, DecoderCallback callback)
		{
			this.callback = callback;
			this.decoder = decoder;
		}

		@Override public void run()
		{
			callback.onOutputEnd(decoder, decoder.isAudio());
		}
	}

	private static class EndNotifier implements Runnable
	{
		private final DecoderCallback callback;
		private final MediaDecoder decoder;

		public EndNotifier(MediaDecoder decoder, DecoderCallback callback)
		{
			this.callback = callback;
			this.decoder = decoder;
		}

		@Override public void run()
		{
			callback.onEnd(decoder, decoder.isAudio());
		}
	}
}
