/*
 * Forwards a clicked item to its dialog's change listener, then cancels that dialog.
 */
package com.qq.reader.view.metro;

class MetorNormalDialogClickListener implements OnMetroClickListener {

	MetorNormalDialog dialog;
	
	
	@Override
	public void onItemClick(MetroItem item) {
		dialog.changeListener.onMetroChange(item);
		dialog.cancel();
	}

}
