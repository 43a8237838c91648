/*
 * Keeps a typed callback listener for a bottom sheet dialog so that it can be recovered after the
 * fragment is recreated. setCallbackListener records in the arguments whether the listener is the
 * activity, a fragment (kept as target fragment) or something else. onAttach uses that record to
 * find the listener again from the host.
 */
package com.zensatix.cytenor_bottom_menu.controller.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

abstract public class BaseCallbackBottomSheetDialog<Interface> extends BaseBottomSheetDialog {
    private static final String ARG_LISTENER_TYPE = "listenerType";

    public enum ListenerType {
        ACTIVITY,
        FRAGMENT,
        OTHER
    }

    private Interface mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Arguments must be set before attach. An OTHER record, or none, leaves mListener
        // unchanged, so such a listener does not survive recreation.
        ListenerType listenerType = (ListenerType) getArguments().getSerializable(ARG_LISTENER_TYPE);
        if(listenerType == ListenerType.ACTIVITY) {
            mListener = (Interface) activity;
        }
        else if(listenerType == ListenerType.FRAGMENT) {
            mListener = (Interface) getTargetFragment();
        }
    }

    public Interface getCallbackListener() {
        return mListener;
    }

    public void setCallbackListener(Interface listener) {
        mListener = listener;

        ListenerType listenerType = null;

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

        // Remember the listener kind so it can be restored in onAttach
        Bundle bundle = getArguments();
        // Requires existing arguments, so call this only after the dialog has them, as newInstance
        // provides.
        bundle.putSerializable(ARG_LISTENER_TYPE, listenerType);
        setArguments(bundle);
    }
}
