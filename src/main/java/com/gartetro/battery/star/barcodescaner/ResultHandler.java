/*
 * Wraps a ZXing ParsedResult and exposes its type and a display string with carriage returns
 * removed.
 */
package com.gartetro.battery.star.barcodescaner;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

public class ResultHandler {
    private ParsedResult result;

    public ResultHandler(ParsedResult result) {
        this.result = result;
    }

    public CharSequence getDisplayContents() {
        String contents = result.getDisplayResult();
        // Only "\r" is stripped, so "a\r\nb" becomes "a\nb" and line breaks stay.
        return contents.replace("\r", "");
    }

    public final ParsedResultType getType() {
        return result.getType();
    }
}
