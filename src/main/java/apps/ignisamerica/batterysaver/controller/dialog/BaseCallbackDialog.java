package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Dialog that reports to a callback listener of type L. The listener itself does not survive
 * recreation, so its kind is kept in the arguments: an activity or fragment listener is found
 * again in onAttach (a fragment through the target fragment, which the fragment manager restores).
 * Any other listener is kept only as long as this instance lives.
 */
abstract public class BaseCallbackDialog<L> extends DialogFragment {
    private static final String ARG_LISTENER_TYPE = "listenerType";

    public enum ListenerType {
        ACTIVITY,
        FRAGMENT,
        OTHER
    }

    private L mListener;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);

        // A null or OTHER kind leaves mListener unchanged.
        ListenerType listenerType = getArguments() == null ? null
                : (ListenerType) getArguments().getSerializable(ARG_LISTENER_TYPE);
        if (listenerType == ListenerType.ACTIVITY) {
            mListener = (L) getActivity();
        } else if (listenerType == ListenerType.FRAGMENT) {
            mListener = (L) getTargetFragment();
        }
    }

    public L getCallbackListener() {
        return mListener;
    }

    public void setCallbackListener(L listener) {
        mListener = listener;

        ListenerType listenerType;
        if (listener == null) {
            listenerType = null;
            setTargetFragment(null, 0);
        } else if (listener instanceof Activity) {
            listenerType = ListenerType.ACTIVITY;
            setTargetFragment(null, 0);
        } else if (listener instanceof Fragment) {
            listenerType = ListenerType.FRAGMENT;
            setTargetFragment((Fragment) listener, 0);
        } else {
            listenerType = ListenerType.OTHER;
            setTargetFragment(null, 0);
        }

        // Remember the listener kind so it can be restored in onAttach.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        bundle.putSerializable(ARG_LISTENER_TYPE, listenerType);
    }
}
