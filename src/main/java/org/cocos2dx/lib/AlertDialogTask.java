/*
 * Builds and shows a non-cancelable alert titled with the product-data loading failure string,
 * with a single confirm button.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;

final class AlertDialogTask implements Runnable {

    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlatformWrapper.getActivity());
        builder.setTitle(PlatformWrapper.getActivity().getResources()
                .getString(R.string.iap_loading_product_data_failed));
        // Back key and outside taps cannot close the dialog, so the confirm button is the only way
        // to dismiss it.
        builder.setCancelable(false);
        // A null listener means pressing the button just dismisses the dialog.
        builder.setPositiveButton(PlatformWrapper.getActivity().getResources().getString(R.string.btn_confirm), null);
        builder.create().show();
    }
}
