/*
 * Binds the views of the dialog_fonts layout to typed fields and carries one nullable string
 * variable, font. The static inflate and bind factories either inflate the layout or take an
 * existing root, check the root's layout tag, and construct the binding. The constructor gathers
 * the tagged views into an index-keyed array and copies them into fields. A single dirty-flag
 * word, read and written only while synchronized on the instance, tracks pending work:
 * invalidateAll sets it, hasPendingBindings tests it and executeBindings clears it.
 */
package com.torbetor.harakat.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.torbetor.harakat.R;

public class DialogFontsBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings gets null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
    (ViewDataBinding.IncludedLayouts)null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the root layout, so the ids
     * take 1 to 4 and the array size passed to mapBindings is 5.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.languages_container, 1);
        sViewsWithIds.put(R.id.ready, 2);
        sViewsWithIds.put(R.id.font_test_string, 3);
        sViewsWithIds.put(R.id.list, 4);
    }
    // views
    @android.support.annotation.NonNull
    public final android.widget.TextView fontTestString;
    @android.support.annotation.NonNull
    public final android.widget.RelativeLayout languagesContainer;
    @android.support.annotation.NonNull
    public final android.widget.ListView list;
    @android.support.annotation.NonNull
    public final android.widget.LinearLayout mainLayout;
    @android.support.annotation.NonNull
    public final android.widget.TextView ready;
    // variables
    @android.support.annotation.Nullable
    private String mFont;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public DialogFontsBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 0);
        // Each slot is filled with the view found under root for that id, so the casts below rely
        // on the layout's view types matching these fields.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.fontTestString = (android.widget.TextView) bindings[3];
        this.languagesContainer = (android.widget.RelativeLayout) bindings[1];
        this.list = (android.widget.ListView) bindings[4];
        this.mainLayout = (android.widget.LinearLayout) bindings[0];
        // The root's tag held the layout marker that bind checks; it is cleared once mapping is
        // done, and setRootTag below links this binding to the root view.
        this.mainLayout.setTag(null);
        this.ready = (android.widget.TextView) bindings[2];
        setRootTag(root);
        // Marks everything dirty and requests a rebind, so a new binding reports pending work
        // until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the whole word rather than adding a bit; hasPendingBindings counts
                // any nonzero value as pending.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
        // Only id 1 is handled; any other id leaves state unchanged and returns false.
        boolean variableSet = true;
        // 1 is the id of the "font" variable
        if (1 == variableId) {
            // A value that is not a String fails this cast with ClassCastException.
            setFont((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFont(@android.support.annotation.Nullable String Font) {
        this.mFont = Font;
    }
    @android.support.annotation.Nullable
    public String getFont() {
        return mFont;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields to watch, so every change notification returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset happen under the lock, so an invalidate arriving afterwards sets
            // the word again and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @android.support.annotation.NonNull
    public static DialogFontsBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DialogFontsBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil with the given parent and attach flag, then casts the
        // result to this binding type.
        return (DialogFontsBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, com.torbetor.harakat.R.layout.dialog_fonts, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static DialogFontsBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DialogFontsBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then runs the tag check in bind.
        return bind(inflater.inflate(com.torbetor.harakat.R.layout.dialog_fonts, null, false), bindingComponent);
    }
    @android.support.annotation.NonNull
    public static DialogFontsBinding bind(@android.support.annotation.NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DialogFontsBinding bind(@android.support.annotation.NonNull android.view.View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker, including an untagged view, by
        // throwing RuntimeException.
        if (!"layout/dialog_fonts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogFontsBinding(bindingComponent, view);
    }
}
