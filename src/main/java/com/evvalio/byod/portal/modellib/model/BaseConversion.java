/*
 * Parcelable list items that expose a comparison date and the isConversionTop flag.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcelable;

import java.util.Date;

public interface BaseConversion extends Parcelable {
    Date getCompareDate();

    boolean isConversionTop();
}
