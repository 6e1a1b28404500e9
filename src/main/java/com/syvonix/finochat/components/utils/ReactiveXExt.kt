package com.syvonix.finochat.components.utils

import com.syvonix.finochat.model.CommonRsp
import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.HttpException

// The Kotlin forms (extensions) of ReactiveXKt's functions, as the Kotlin callers call them.

fun <T> Single<T>.asyncIO(): Single<T> = ReactiveXKt.asyncIO(this)

fun Completable.asyncIO(): Completable = ReactiveXKt.asyncIO(this)

fun <T> Flowable<T>.asyncIO(): Flowable<T> = ReactiveXKt.asyncIO(this)

fun <T> Observable<T>.asyncIO(): Observable<T> = ReactiveXKt.asyncIO(this)

@JvmName("asyncIOOf") fun <T> asyncIO(single: Single<T>): Single<T> = ReactiveXKt.asyncIO(single)

@JvmName("asyncIOOf") fun <T> asyncIO(observable: Observable<T>): Observable<T> = ReactiveXKt.asyncIO(observable)

@JvmName("asyncIOOf") fun asyncIO(completable: Completable): Completable = ReactiveXKt.asyncIO(completable)

fun <T> Single<T>.bindToLifecycleSafely(provider: LifecycleProvider<*>): Single<T> = ReactiveXKt.bindToLifecycleSafely(this, provider)

fun <T> Single<T>.onError(commonError: (CommonRsp) -> Unit): Single<T> = ReactiveXKt.onError(this, commonError)

fun Completable.onError(commonError: (CommonRsp) -> Unit): Completable = ReactiveXKt.onError(this, commonError)

fun <T> Flowable<T>.onError(commonError: (CommonRsp) -> Unit): Flowable<T> = ReactiveXKt.onError(this, commonError)

fun <T> Observable<T>.onError(commonError: (CommonRsp) -> Unit): Observable<T> = ReactiveXKt.onError(this, commonError)

fun <T> Single<T>.onHttpError(error: (HttpException) -> Unit): Single<T> = ReactiveXKt.onHttpError(this, error)

fun <T> Single<T>.onLoading(loading: (Boolean) -> Unit): Single<T> = ReactiveXKt.onLoading(this, loading)

fun Completable.onLoading(loading: (Boolean) -> Unit): Completable = ReactiveXKt.onLoading(this, loading)

fun <T> Flowable<T>.onLoading(loading: (Boolean) -> Unit): Flowable<T> = ReactiveXKt.onLoading(this, loading)

fun <T> Observable<T>.onLoading(loading: (Boolean) -> Unit): Observable<T> = ReactiveXKt.onLoading(this, loading)

fun Throwable.throwable2CommonRsp(): CommonRsp? = ReactiveXKt.throwable2CommonRsp(this)
