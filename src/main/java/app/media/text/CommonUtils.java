/*
 * Static helpers with no state that bundle short repeated steps: small arithmetic formulas,
 * joining strings with StringBuilder, two-pair Bundles, OpenGL ES 2.0 texture binding, logging,
 * and dialog or event reporting. No method calls another, so the order of calls doesn't matter,
 * though the GL helpers need a thread with a current GL context.
 */
package app.media.text;

import app.dialog.CustomDialog;
import app.editor.export.MergeEventTracker;
import app.util.Logger;

public class CommonUtils {


    /**
     * Shifts f by f1, scales by f2, then adds f3; for example (5 - 1) * 2 + 3 gives 11.
     */
    public static float offsetScale(float f, float f1, float f2, float f3) {
        return (f - f1) * f2 + f3;
    }

    /**
     * The product is taken before the division and the quotient truncates toward zero, so (10 - 3)
     * * 5 / 2 gives 17; l of zero throws ArithmeticException.
     */
    public static int offsetScaleDivide(int i, int j, int k, int l) {
        return (i - j) * k / l;
    }

    public static int scaledSizePlus(java.util.List list, int i, int j) {
        return list.size() * i + j;
    }

    /**
     * Holds two string pairs, s to s1 and s2 to s3; if s equals s2, the second value replaces the
     * first.
     */
    public static android.os.Bundle bundleOf(String s, String s1, String s2, String s3) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(s, s1);
        bundle.putString(s2, s3);
        return bundle;
    }

    /**
     * Sets the visibility of the child with id i, then returns the child with id k cast to the
     * caller's type; a missing id i throws NullPointerException.
     */
    public static <T extends android.view.View> T setVisibilityAndFind(android.view.View view, int i, int j, int k) {
        view.findViewById(i).setVisibility(j);
        return view.findViewById(k);
    }

    /**
     * Appends to the caller's builder in place and returns its full contents, including anything
     * it held before.
     */
    public static String appendRecyclerInfo(android.support.v7.widget.RecyclerView recyclerview, StringBuilder stringbuilder) {
        stringbuilder.append(" " + recyclerview + ", adapter:" + recyclerview.getAdapter()
                + ", layout:" + recyclerview.getLayoutManager() + ", context:" + recyclerview.getContext());
        return stringbuilder.toString();
    }

    public static String concat(String s, int i) {
        return s + i;
    }

    public static String concat(String s, Object obj) {
        return s + obj;
    }

    /**
     * Both overloads append in place and return everything the builder holds so far.
     */
    public static String appendAndBuild(StringBuilder stringbuilder, Object obj, String s) {
        stringbuilder.append(obj);
        stringbuilder.append(s);
        return stringbuilder.toString();
    }

    public static String appendAndBuild(StringBuilder stringbuilder, String s, String s1) {
        stringbuilder.append(s);
        stringbuilder.append(s1);
        return stringbuilder.toString();
    }

    public static String appendPositionDescription(org.xmlpull.v1.XmlPullParser xmlpullparser, StringBuilder stringbuilder, String s) {
        stringbuilder.append(xmlpullparser.getPositionDescription());
        stringbuilder.append(s);
        return stringbuilder.toString();
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder builder(String s, int i, String s1, int j, String s2) {
        return (new StringBuilder()).append(s).append(i).append(s1).append(j).append(s2);
    }

    public static StringBuilder builder(String s, long l, String s1) {
        return (new StringBuilder()).append(s).append(l).append(s1);
    }

    public static StringBuilder builder(String s, Object obj, String s1) {
        return (new StringBuilder()).append(s).append(obj).append(s1);
    }

    public static StringBuilder builder(String s, String s1) {
        return (new StringBuilder()).append(s).append(s1);
    }

    /**
     * The bind comes first because glTexParameterf acts on the texture bound to its target
     * argument, so the four parameter calls change texture j only when k, i1, k1 and i2 equal i.
     */
    public static void bindTextureWithParameters(int i, int j, int k, int l, float f, int i1, int j1, float f1, int k1, int l1, float f2, int i2, int j2, float f3) {
        android.opengl.GLES20.glBindTexture(i, j);
        android.opengl.GLES20.glTexParameterf(k, l, f);
        android.opengl.GLES20.glTexParameterf(i1, j1, f1);
        android.opengl.GLES20.glTexParameterf(k1, l1, f2);
        android.opengl.GLES20.glTexParameterf(i2, j2, f3);
    }

    /**
     * The value comes before the map: the map gets obj to i, obj1 to j and obj2 to k as boxed
     * Integers, and a repeated key keeps the last value.
     */
    public static void putThree(int i, java.util.HashMap hashmap, Object obj, int j, Object obj1, int k, Object obj2) {
        hashmap.put(obj, i);
        hashmap.put(obj1, j);
        hashmap.put(obj2, k);
    }

    public static void showDialog(CustomDialog customdialog, boolean flag, String s) {
        customdialog.setCanceledOnTouchOutside(flag);
        customdialog.show();
        MergeEventTracker.reportBackDialogShow(s);
    }

    public static void reportEvent(String s, String s1, String s2, String s3, String s4) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(s, s1);
        bundle.putString(s2, s3);
        app.media.bytes.MediaUtils.reportEvent(s4, bundle);
    }

    public static void appendAll(StringBuilder stringbuilder, String s, String s1, String s2, String s3) {
        stringbuilder.append(s);
        stringbuilder.append(s1);
        stringbuilder.append(s2);
        stringbuilder.append(s3);
    }

    /**
     * Logs s followed by s1 under tag s2, then returns true when charsequence is null or empty.
     */
    public static boolean logAndIsEmpty(String s, String s1, String s2, CharSequence charsequence) {
        app.util.Logger.debug(s2, s + s1);
        return android.text.TextUtils.isEmpty(charsequence);
    }

    public static void logVerbose(String s, Object obj, String s1) {
        android.util.Log.v(s1, s + obj);
    }

    public static void logConcat(String s, String s1) {
        Logger.debug(s + s1);
    }

    /**
     * Binds texture k to target j on unit i, then makes unit l active, so later texture calls go
     * to unit l while unit i keeps the binding.
     */
    public static void activateAndBindTexture(int i, int j, int k, int l) {
        android.opengl.GLES20.glActiveTexture(i);
        android.opengl.GLES20.glBindTexture(j, k);
        android.opengl.GLES20.glActiveTexture(l);
    }

    public static String concat(String s, Object obj, String s1) {
        return s + obj + s1;
    }

    public static String concat(String s, String s1) {
        return s + s1;
    }
}
