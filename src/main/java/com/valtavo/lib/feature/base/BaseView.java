package com.valtavo.lib.feature.base;

/** What every screen shown by a presenter is. */
public interface BaseView {
}
