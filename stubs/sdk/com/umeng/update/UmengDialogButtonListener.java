package com.umeng.update;

/** Stand-in for the Umeng update SDK (not available here): listener for the update dialog's buttons. */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
