package com.example.cmp.util;

import android.content.Context;

import com.example.cmp.widget.ChooseDialog;
import com.example.cmp.widget.ConfirmDialog;

public class UiUtils {

	/**
	 * 对话框
	 * @param context
	 * @param title
	 * @param content
	 * @param notice
	 * @param mConfirmDialogClickListener
	 * @return
	 */
	public static ConfirmDialog showConfirmDialog(Context context,String title,String content,String notice,ConfirmDialog.OnConfirmDialogClickListener mConfirmDialogClickListener){
		// The dialog is already showing when it is returned, so the caller only needs it to
		// dismiss or update it.
		ConfirmDialog mConfirmDialog = new ConfirmDialog(context,title,content,notice,mConfirmDialogClickListener);
		mConfirmDialog.show();
		return mConfirmDialog;
	}

	/**
	 * 拨打电话对话框
	 * @param context
	 * @param phoneNumber
	 * @param mChooseDialogClickListener
	 * @return
	 */
	public static ChooseDialog showChooseDialog(Context context,String phoneNumber,ChooseDialog.OnChooseDialogClickListener mChooseDialogClickListener){
		ChooseDialog mChooseDialog = new ChooseDialog(context,phoneNumber,mChooseDialogClickListener);
		mChooseDialog.show();
		return mChooseDialog;
	}
	
	/**
	 * 将string字串型如"123"转成整数123，无法转换时返回0
	 * @param content
	 * @return
	 * */
	public static int str2int(String content) {
	  // parseInt throws NumberFormatException for null, non-numeric and out-of-range input such as
	  // "2147483648", so all of them give 0, the same as "0".
	  int num = 0;
	  try {
	   num = Integer.parseInt(content);
	  } catch (NumberFormatException e) {
	  }
	  return num;
	}
}
