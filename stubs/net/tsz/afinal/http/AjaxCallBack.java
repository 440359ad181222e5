// Stand-in for afinal's AjaxCallBack (not served): the answers of a FinalHttp request,
// all called on the Android main thread. Subclasses override what they need.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
