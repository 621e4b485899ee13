package com.taltazo.tittle.support;

/**
 * Interface implemented in views that bind with presenters
 */
public interface BaseView<T> {

    /**
     * Gives the view the presenter of type T that it forwards user actions to.
     */
    void setPresenter(T presenter);
}
