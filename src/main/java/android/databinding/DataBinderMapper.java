package android.databinding;

import android.view.View;

import com.torbetor.harakat.R;
import com.torbetor.harakat.databinding.DialogFontsBinding;

/**
 * What the data-binding compiler generates beside the bindings: DataBindingUtil asks it for the
 * binding class of a layout. Only dialog_fonts has one.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 19;

    /**
     * Binding variable ids, as in the generated BR class; 1 is "font".
     */
    private static final String[] BR_NAMES = {"_all", "font"};

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.dialog_fonts) {
            return DialogFontsBinding.bind(view, bindingComponent);
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/dialog_fonts_0".equals(tag) ? R.layout.dialog_fonts : 0;
    }

    String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
