/*
 * Stand-in for afinal's AjaxCallBack (the afinal library is served by no registry): the callbacks that
 * the app's DownloadFile calls on the main thread while a file downloads.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
