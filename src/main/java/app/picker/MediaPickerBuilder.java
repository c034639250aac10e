/*
 * Collects picker options in public fields, then start() packs them into intent extras and opens
 * the picker screen. The value -1 marks an option as unset: min_count and max_count are left out
 * while unset, but data_type and function are always sent, even as -1. The two selection flags are
 * kept opposite by their setters. The listener and filter travel through static fields on the
 * picker activity, and only when non-null, so they must be set before start().
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvolia.videoeditor.videocreator.module.newpicker.NewMediaPickerActivity;

public class MediaPickerBuilder {

    public Context context;
    public int dataType, minCount, maxCount, function;
    public boolean singleSelect, multiSelect;
    public OnMediaSelectedListener listener;
    public SelectionFilter selectionFilter;

    public MediaPickerBuilder(Context ctx) {
        this.context = ctx;
        this.dataType = -1;
        this.minCount = -1;
        this.maxCount = -1;
        this.function = -1;
        this.singleSelect = true;   // DEFAULT: single select
        this.multiSelect = false;
    }

    public MediaPickerBuilder setSingleSelect(boolean flag) {
        this.singleSelect = flag;
        this.multiSelect = !flag;
        return this;
    }

    public MediaPickerBuilder setMultiSelect(boolean flag) {
        this.multiSelect = flag;
        this.singleSelect = !flag;
        return this;
    }

    public MediaPickerBuilder setFunction(int func) {
        this.function = func;
        // Function 2 gets a minimum of 2 only if no minimum was set earlier; a minCount assigned
        // after this call still replaces it.
        if (func == 2 && minCount == -1) minCount = 2;
        return this;
    }

    public void start() {
        Intent i = new Intent(context, NewMediaPickerActivity.class);
        // Android needs a new task flag when an activity is started from a non-Activity context.
        if (!(context instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("data_type", dataType);
        if (minCount != -1) i.putExtra("min_count", minCount);
        if (maxCount != -1) i.putExtra("max_count", maxCount);
        i.putExtra("function", function);
        i.putExtra("single_select", singleSelect);
        i.putExtra("multi_select", multiSelect);
        if (selectionFilter != null) NewMediaPickerActivity.selectionListener = selectionFilter;
        if (listener != null) NewMediaPickerActivity.resultListener = listener;
        context.startActivity(i);
    }
}
