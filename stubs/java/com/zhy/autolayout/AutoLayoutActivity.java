// Stands in for the autolayout activity: all it inflates is scaled from design px to the screen.
package com.zhy.autolayout;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zhy.autolayout.utils.AutoUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's activity, which only swaps FrameLayout, LinearLayout and RelativeLayout
 * tags for its Auto layouts, this stub swaps in its own inflater, so px text sizes, paddings,
 * widths, heights and margins of every inflated view get scaled.
 */
public class AutoLayoutActivity extends AppCompatActivity {
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AutoUtils.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object getSystemService(String name) {
        if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
            return super.getSystemService(name);
        }
        if (inflater == null) {
            inflater = new ScalingInflater(this);
        }
        return inflater;
    }

    /**
     * Creates every view itself, after the factories AppCompat and the fragments set, so each one's
     * attributes are read for px sizes; layout params get scaled once the outermost inflate is done.
     */
    private static class ScalingInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};
        private static final List<View> inflated = new ArrayList<>();
        private static int depth;

        private Factory2 factories;

        ScalingInflater(Context context) {
            super(context);
        }

        private ScalingInflater(ScalingInflater original, Context context) {
            super(original, context);
            factories = original.factories;
            if (factories != null) {
                super.setFactory2(new Creator());
            }
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new ScalingInflater(this, newContext);
        }

        @Override
        public void setFactory2(Factory2 factory) {
            if (factories == null) {
                factories = factory;
                super.setFactory2(new Creator());
                return;
            }
            Factory2 next = factories;
            factories = new Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    View view = factory.onCreateView(parent, name, context, attrs);
                    return view != null ? view : next.onCreateView(parent, name, context, attrs);
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return onCreateView(null, name, context, attrs);
                }
            };
        }

        @Override
        public View onCreateView(Context context, View parent, String name, AttributeSet attrs)
                throws ClassNotFoundException {
            for (String prefix : PREFIXES) {
                try {
                    return createView(context, name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // not in this package, try the next
                }
            }
            return createView(context, name, "android.view.", attrs);
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
            depth++;
            try {
                return super.inflate(parser, root, attachToRoot);
            } finally {
                if (--depth == 0) {
                    for (View view : inflated) {
                        AutoUtils.autoSize(view);
                    }
                    inflated.clear();
                }
            }
        }

        private class Creator implements Factory2 {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                View view = factories.onCreateView(parent, name, context, attrs);
                // A <fragment> the factories leave is the activity's to create.
                if (view == null && !"fragment".equals(name)) {
                    try {
                        view = name.indexOf('.') < 0 ? ScalingInflater.this.onCreateView(context, parent, name, attrs)
                                : createView(context, name, null, attrs);
                    } catch (ClassNotFoundException e) {
                        throw new InflateException(e);
                    }
                }
                if (view != null && AutoUtils.scale(view, attrs)) {
                    inflated.add(view);
                }
                return view;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        }
    }
}
