/*
 * Shares one progress dialog among all concurrent requests: each callback registers itself in a
 * static pending list when its request starts. Only the first of them creates the dialog. Success,
 * error and failure each remove the callback from the list and then hand the result to the
 * subclass or show a toast. The dialog is dismissed only when the last pending callback finishes,
 * and the optional finish listener is notified in both cases. Both the list and the dialog are
 * static, so every access goes through the class lock.
 */
package com.evvalio.modules.choosepersonmodule.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpAsyncTask;
import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.ui.widget.CProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class CallBackWithProgress2 implements AslpCallBack, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
	/**
	 * Callbacks whose requests have started but not yet finished; the dialog stays up while this
	 * list is non-empty.
	 */
	private static ArrayList<CallBackWithProgress2> list = new ArrayList<CallBackWithProgress2>();
	/**
	 * One dialog shared by every instance, created by whichever callback starts first while none
	 * exists.
	 */
	private static ProgressDialog progressDialog;
	private Context context;
	private String progressMessage;
	private onRequestFinishListener listener;

	public CallBackWithProgress2(Context context) {
		this.context = context;
	}

	public CallBackWithProgress2(Activity context, String progressMessage) {
		this.context = context;
		this.progressMessage = progressMessage;
	}

	/**
	 * @param progressMessageId
	 *            as R.string......
	 */
	public CallBackWithProgress2(Activity context, int progressMessageId) {
		this(context, context.getResources().getString(progressMessageId));
	}

	/**
	 * 请求开始时，若设置了提示信息则显示一个等待框
	 */
	@Override
	public final void onStart() {
		synchronized (CallBackWithProgress2.class) {
			joinList();
			// With the Context-only constructor progressMessage is null, so no dialog is shown and
			// the Activity cast to the right is never reached.
			if (progressDialog == null && progressMessage != null
					&& !((Activity) context).isFinishing()) {
				progressDialog = CProgressDialog.show(((Activity) context), "",
						true);
				progressDialog.setOnDismissListener(this);
				progressDialog.setOnCancelListener(this);
			}
		}
	}

	/**
	 * 请求成功执行的方法
	 */
	public abstract void onSuccess2(String result);

	@Override
	public final void onSuccess(String result){
		// The dialog and pending list are updated before the subclass handler runs.
		dismissProgressDialog();
		onSuccess2(result);
	}

	@Override
	public final void onError(AslpError response) {
		dismissProgressDialog();
		// A null response shows nothing. Otherwise the cause's exact class and message pick the
		// text; for example, a ConnectException whose message contains "Connection timed out"
		// shows the connect-timeout string.
		if (response != null) {
			Throwable cause = response.getCause();
			if (cause != null) {
				String className = cause.getClass().getName();
				// getMessage() may be null, so an empty message is checked instead.
				String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
				// Matched by exact class name, so subclasses fall to the generic message.
				if (className.equals("java.io.IOException")) {
					if (causeMessage.contains("was not verified")) {
						Toast.makeText(context, context.getString(R.string.msg_exception_host),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, context.getString(R.string.msg_network_fail),
								Toast.LENGTH_SHORT).show();
					}
				} else if (className.equals("java.net.ConnectException")) {
					if (causeMessage.contains("Connection refused")) {
						Toast.makeText(context, context.getString(R.string.msg_exception_reconnect),
								Toast.LENGTH_SHORT).show();
					} else if (causeMessage.contains("connect failed")) {
						Toast.makeText(context, context.getString(R.string.msg_exception_failconnect),
								Toast.LENGTH_SHORT).show();
					} else if (causeMessage.contains("Connection timed out")) {
						Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, context.getString(R.string.msg_network_fail),
								Toast.LENGTH_SHORT).show();
					}
				} else if (className.equals("java.net.UnknownHostException")) {
					Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost),
							Toast.LENGTH_SHORT).show();
				} else if (className.equals("java.net.SocketTimeoutException")) {
					Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getString(R.string.contact_server_other),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, context.getString(R.string.contact_server_other),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 异步请求失败返回该方法,当请求失败执行的操作
	 * 
	 * @param code
	 *            错误码
	 * @param failerMsg
	 *            错误信息
	 */
	@Override
	public final void onFailer(int code,String failerMsg){
		dismissProgressDialog();
		// ToastUtil reuses one Toast, so this replaces any message already on screen; a null or
		// empty failerMsg falls back to the generic server-error text.
		ToastUtil.showToast(context,
				TextUtils.isEmpty(failerMsg) ? context.getString(R.string.contact_server_error) : failerMsg);
	}

	/**
	 * 关闭进度框
	 */
	private void dismissProgressDialog() {
		synchronized (CallBackWithProgress2.class) {
			removeSelf();
			if (progressDialog != null) {
				// Other requests are still pending, so the shared dialog is left open for them and
				// only this callback's listener is told it is done.
				if (list.size() > 0) {
					if (listener != null) {
						listener.onFinish();
					}
					return;
				} else if (progressDialog.isShowing()
						&& !(context instanceof Activity && ((Activity) context).isFinishing())) {
					progressDialog.dismiss();
				}
				// Clearing the reference lets the next onStart create a fresh dialog.
				progressDialog = null;
			}
			if (listener != null) {
				listener.onFinish();
			}
		}
	}

	@Override
	public final void onUpdateLoadProgressChanged(int progerss) {
		// The shared dialog may belong to another callback's request, so its bar shows whichever
		// request reported progress last.
		if (progressDialog != null) {
			CProgressDialog cprogressDialog = (CProgressDialog) progressDialog;
			cprogressDialog.setProgress(progerss);
		}
	}

	int oldprogerss = 0;

	private void joinList() {
		synchronized (list) {
			list.add(this);
		}
	}

	private void removeSelf() {
		synchronized (list) {
			if (list.contains(this)) {
				list.remove(this);
			}
		}
	}

	/**
	 * 监听回调，当进度条消失时执行的方法
	 */
	@Override
	public final void onDismiss(DialogInterface dialog) {

		// Only removes this callback from the pending list; the static dialog reference is left as
		// it is.
		this.removeSelf();
	}

	public final void onCancle() {
		// The task is held weakly, so cancelling is skipped once it has been collected; the shared
		// dialog reference is cleared either way.
		if (weakTask != null && weakTask.get() != null) {

			weakTask.get().cancel(true);
		}
		progressDialog = null;
	}

	/**
	 * 监听回调，当取消进度条时执行该方法
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.onCancle();

	}
	@Override
	public void onCancelled() {
		// 子类可覆盖做一些其他处理
		
	}
	private WeakReference<AslpAsyncTask> weakTask;
	public void setFinishListener(onRequestFinishListener listener) {
		this.listener = listener;
	}

	public interface onRequestFinishListener {
		public void onFinish();
	}
}
