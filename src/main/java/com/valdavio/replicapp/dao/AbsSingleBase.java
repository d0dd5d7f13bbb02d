/*
 * Base for self-typed singletons: construction runs the subclass initialize(), and install() keeps
 * the application context in one weak static reference shared by every subclass.
 */
package com.valdavio.replicapp.dao;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class AbsSingleBase<T extends AbsSingleBase> implements ISingle<T> {

    protected static volatile WeakReference<Context> mWeakContext = null;

    protected AbsSingleBase() {
        // This runs before the subclass's own field initializers, so initialize() cannot rely on
        // those fields yet.
        initialize();
    }

    @Override
    public abstract void initialize();

    public static void install(Application context) {
        mWeakContext = new WeakReference<>(context.getApplicationContext());
    }


}
