package com.taltazo.tittle.support;

/**
 * Interface implemented in presenter level for MVP system use
 * to communicate with bind views
 */
public interface BasePresenter {
}
