// Stand-in for the data-binding runtime's DataBindingUtil (databinding-runtime is not served here):
// inflates a layout or sets it as an activity's content, then binds it through the app's
// DataBinderMapperImpl and the mappers it depends on.
package androidx.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return (T) bind(inflater.getContext(), root, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (T) bind(activity, content.getChildAt(0), layoutId);
    }

    private static ViewDataBinding bind(Context context, View root, int layoutId) {
        DataBinderMapper mapper;
        try {
            mapper = (DataBinderMapper) Class.forName(context.getPackageName() + ".DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no DataBinderMapperImpl in " + context.getPackageName(), e);
        }
        ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding != null) {
                break;
            }
            binding = dependency.getDataBinder(null, root, layoutId);
        }
        if (binding != null) {
            // The bindings run at once, before returning. The data-binding library instead
            // schedules the first run for the next frame, so the views show bound values only
            // after that frame.
            binding.executePendingBindings();
        }
        return binding;
    }
}
