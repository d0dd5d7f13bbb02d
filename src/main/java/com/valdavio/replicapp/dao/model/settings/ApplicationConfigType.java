/*
 * Three kinds of configuration entry; ApplicationConfiguration uses APPLICATION as its default.
 */
package com.valdavio.replicapp.dao.model.settings;

public enum ApplicationConfigType {
    APPLICATION,
    TAG,
    HEADER
}
