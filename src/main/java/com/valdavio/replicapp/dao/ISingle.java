/*
 * Contract for objects that AbsSingleBase initializes when they are constructed.
 */
package com.valdavio.replicapp.dao;

public interface ISingle<T> {
    void initialize();
}
