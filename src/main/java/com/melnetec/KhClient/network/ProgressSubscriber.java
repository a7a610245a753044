/*
 * RxJava subscriber that shows a loading indicator when subscription starts, forwards each item to
 * a SubscriberOnNextListener, and hides the indicator on completion or error. The constructor
 * picks the mode: a cancelable dialog driven through ProgressDialogHandler, a LoadingView set to
 * numbered states, or no indicator. On error it also finishes a SmartRefreshLayout if given, then
 * reports the failure as a toast or a LoadingView state. Cancelling the dialog unsubscribes.
 */
package com.melnetec.KhClient.network;

import android.content.Context;
import android.os.Message;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.util.ToastUtils;
import com.melnetec.KhClient.widget.LoadingView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {

    /**
     * Values for mViewFlag; LOADINGVIEWVISIBE is private, so outside callers reach that mode only
     * by passing a LoadingView.
     */
    public static final int DIALOGVISIBE = 1;
    public static final int DIALOGINVISIBE = 3;
	
    private static final int LOADINGVIEWVISIBE = 2;
    private SubscriberOnNextListener<T> mListener;
    /**
     * Created only in DIALOGVISIBE mode, and every use is guarded by that mode.
     */
    private ProgressDialogHandler mHandler;
    private int mViewFlag;
    private Context mContext;
    private LoadingView mLoadView;
    private SmartRefreshLayout mSmartRefreshLayout;

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context) {
        mListener = listener;
        mContext = context;

        mViewFlag = DIALOGINVISIBE;
    }

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context, int type) {
        mListener = listener;
        mContext = context;

        // Any other type, including 2, falls back to no indicator, so this constructor never
        // selects LoadingView mode.
        if (type == DIALOGVISIBE) {
            mViewFlag = DIALOGVISIBE;
            // The handler is built on the constructing thread, so the dialog runs on that thread's
            // Looper; passing this as listener lets a cancel unsubscribe.
            mHandler = new ProgressDialogHandler(context, this, true);
        } else {
            mViewFlag = DIALOGINVISIBE;
        }
    }

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context, LoadingView loadingView) {

        mListener = listener;
        mContext = context;
        mLoadView = loadingView;
        mViewFlag = LOADINGVIEWVISIBE;

    }

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context, SmartRefreshLayout smartRefreshLayout) {
        mListener = listener;
        mContext = context;

        // Runs with no indicator; the refresh layout is finished only in onError, and onCompleted
        // does not touch it.
        mViewFlag = DIALOGINVISIBE;
        this.mSmartRefreshLayout = smartRefreshLayout;
    }


    private void showProgressDialog() {
        if (mViewFlag == DIALOGVISIBE) {
            // Posting a message instead of touching the dialog keeps the show on the handler's
            // thread even if onStart runs elsewhere.
            Message message = mHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG);
            message.sendToTarget();
        } else if (mViewFlag == LOADINGVIEWVISIBE) {
            mLoadView.setStatue(0);
        }
    }

    private void dismissProgressDialog() {
        if (mViewFlag == DIALOGVISIBE) {
            Message message = mHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG);
            message.sendToTarget();
        } else if (mViewFlag == LOADINGVIEWVISIBE) {
            // Completion picks state 4 when the view already has data and 2 otherwise.
            if (mLoadView.hasData) {
                mLoadView.setStatue(4);
            } else {
                mLoadView.setStatue(2);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgressDialog();
    }

    @Override
    public void onCompleted() {
        // The dismiss message joins the same queue as the show message, so it cannot run before
        // the dialog is shown.
        dismissProgressDialog();

    }

    @Override
    public void onError(Throwable e) {
        // Both refresh and load-more are finished to cover either gesture; exceptions from the
        // layout are swallowed so error reporting still proceeds.
        if (mSmartRefreshLayout != null) {
            try {
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            } catch (Exception e1) {
            }
        }
        // Hides the indicator here instead of calling dismissProgressDialog, because LoadingView
        // mode must not depend on hasData; every branch below then sets state 3.
        if (mViewFlag == DIALOGVISIBE) {
            Message message = mHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG);
            message.sendToTarget();
        } else if (mViewFlag == LOADINGVIEWVISIBE) {
            mLoadView.setStatue(4);
        }
        // Timeout, refused connection and unresolved host toast a fixed resource text in dialog or
        // plain mode; in LoadingView mode they only set state 3, with no toast.
        if (e instanceof SocketTimeoutException) {
            e.printStackTrace();
            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE)
                ToastUtils.ToastShortCenter(mContext, mContext.getResources().getText(R.string.Socket_time_out).toString());
            else if (mViewFlag == LOADINGVIEWVISIBE) {
                mLoadView.setStatue(3);
            }
        } else if (e instanceof ConnectException) {
            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE)
                ToastUtils.ToastShortCenter(mContext, mContext.getResources().getText(R.string.Connect_time_out).toString());
            else if (mViewFlag == LOADINGVIEWVISIBE) {
                mLoadView.setStatue(3);
            }

        } else if (e instanceof UnknownHostException) {

            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE)
                ToastUtils.ToastShortCenter(mContext, mContext.getResources().getText(R.string.Unknowhost_exception).toString());
            else if (mViewFlag == LOADINGVIEWVISIBE) {
                mLoadView.setStatue(3);
            }
        } else if (e instanceof ServerException) {
            // Server error codes are translated through ExceptionTranslator and toasted in every
            // mode, and LoadingView mode also goes to state 3.
            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE) {
                ServerException serverException = (ServerException) e;
                ToastUtils.ToastShortCenter(mContext, ExceptionTranslator.getString(mContext, serverException.getErrorCode()));
            } else if (mViewFlag == LOADINGVIEWVISIBE) {
                ToastUtils.ToastShortCenter(mContext, ExceptionTranslator.getString(mContext, ((ServerException) e).getErrorCode()));
                mLoadView.setStatue(3);
            }


        } else if (e instanceof NewServerException) {
            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE) {
                ToastUtils.ToastShortCenter(mContext, ExceptionTranslator.getString(mContext, ((NewServerException) e).getErrorCode()));
            } else if (mViewFlag == LOADINGVIEWVISIBE) {
                ToastUtils.ToastShortCenter(mContext, ExceptionTranslator.getString(mContext, ((NewServerException) e).getErrorCode()));
                mLoadView.setStatue(3);
            }
        } else {
            // Any other throwable toasts e.getMessage() as is, with no translation.
            if (mViewFlag == DIALOGVISIBE || mViewFlag == DIALOGINVISIBE) {
                ToastUtils.ToastShortCenter(mContext, e.getMessage());
            } else if (mViewFlag == LOADINGVIEWVISIBE) {
                ToastUtils.ToastShortCenter(mContext, e.getMessage());
                mLoadView.setStatue(3);
            }
        }
    }

    @Override
    public void onNext(T t) {
        // A null listener is allowed, and items are then dropped.
        if (mListener != null) {
            mListener.onNext(t);
        }
    }

    @Override
    public void onCancelProgress() {
        // Reached when the user cancels the dialog; the check keeps repeated cancels from
        // unsubscribing twice.
        if (!isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
