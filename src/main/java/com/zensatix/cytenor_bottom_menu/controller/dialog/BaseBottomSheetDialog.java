/*
 * Common abstract parent for the library's bottom sheet dialog fragments.
 */
package com.zensatix.cytenor_bottom_menu.controller.dialog;

import android.support.design.widget.BottomSheetDialogFragment;

abstract public class BaseBottomSheetDialog extends BottomSheetDialogFragment {
}
