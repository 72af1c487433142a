/*
 * Adapts RxJava Observer callbacks to two abstract methods: each onNext value goes to onSuccess,
 * and each error first shows a toast with its message and then goes to onFailure. onSubscribe
 * ignores the Disposable, so this observer offers no way to cancel the subscription.
 */
package com.ixdelin.mobile.module.business.api;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * RxJava 的观察者
 */
public  abstract class ResultObserver<T> implements Observer<T> {

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(T value) {
        onSuccess(value); // 正常响应
    }

    @Override
    public void onError(Throwable throwable) {
        ToastUtils2.show("onError : " + throwable.getMessage());

        onFailure(throwable);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    // 抽象方法，供各个网络请求处理
    public abstract void onSuccess(T value);

    public abstract void onFailure(Throwable throwable);

}
