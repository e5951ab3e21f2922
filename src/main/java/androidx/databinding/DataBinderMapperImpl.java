package androidx.databinding;

import android.view.View;

import com.ralvivia.hondalink.connect.R;

import binding.FragmentLinkPackageFeaturesBinding;

/**
 * Stand-in for the mapper that Android's data-binding compiler generates (there is no such
 * compiler here): DataBindingUtil's static initializer creates it, and it gives the app's
 * hand-written bindings for their layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new AppBindings());
    }

    private static final class AppBindings extends DataBinderMapper {
        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            return layoutId == R.layout.fragment_link_package_features
                    ? new FragmentLinkPackageFeaturesBinding(component, view) : null;
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            return null;
        }

        @Override
        public int getLayoutId(String tag) {
            return 0;
        }

        @Override
        public String convertBrIdToString(int id) {
            return null;
        }
    }
}
