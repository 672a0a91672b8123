/*
 * A Spinner that shows its prompt as a hint row until the user picks an item. setAdapter wraps the
 * given adapter in a dynamic proxy, then sets the current and next selected positions to -1 by
 * calling AdapterView's setNextSelectedPositionInt and setSelectedPositionInt through reflection.
 * The proxy passes every call on to the wrapped adapter except getView with a negative position.
 * For that call it inflates a TextView holding getPrompt().
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

public class SpinnerWithHint extends Spinner {
    public SpinnerWithHint(Context context) {
        super(context);
    }

    public SpinnerWithHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerWithHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(newProxy(adapter));

        // Reset the selection to -1 so the hint is shown until an item is picked
        try {
            // If a lookup or call fails, the exception is logged and the spinner keeps the
            // selection that super.setAdapter chose, so the hint may not show.
            Method setNextSelectedPositionInt = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            setNextSelectedPositionInt.setAccessible(true);
            setNextSelectedPositionInt.invoke(this, -1);
            Method setSelectedPositionInt = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            setSelectedPositionInt.setAccessible(true);
            setSelectedPositionInt.invoke(this, -1);
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        // getAdapter() returns this proxy, which implements only SpinnerAdapter; a null adapter
        // throws here on getClass().
        return (SpinnerAdapter) Proxy.newProxyInstance(obj.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new SpinnerAdapterProxy(obj));
    }

    // Wraps the adapter so that a negative position renders the prompt as a hint
    protected class SpinnerAdapterProxy implements InvocationHandler {
        protected SpinnerAdapter obj;
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter obj) {
            this.obj = obj;

            try {
                // If the lookup fails, getView stays null, method.equals(null) is false, and every
                // call is passed through unchanged.
                this.getView = SpinnerAdapter.class.getMethod(
                        "getView", int.class, View.class, ViewGroup.class);
            } catch (NoSuchMethodException e) {
                StandardTracker.logException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Example: getView(-1, ...) goes to the local getView and returns the hint, while
            // getView(2, ...) and every other method reach the wrapped adapter through reflection.
            return method.equals(this.getView) && (int) args[0] < 0
                    ? getView((int) args[0], (View) args[1], (ViewGroup) args[2])
                    : method.invoke(this.obj, args);
        }

        protected View getView(int position, View convertView, ViewGroup parent)
                throws IllegalAccessException {
            if (position < 0) {
                final TextView v = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.zine_attr_spinner_hint, parent, false);
                v.setText(getPrompt());
                return v;
            }

            return this.obj.getView(position, convertView, parent);
        }
    }
}
