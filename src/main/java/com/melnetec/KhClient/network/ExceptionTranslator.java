/*
 * Maps server error codes to user-facing text. The int overload looks up one string resource per
 * known numeric code, and the String overload does the same for a fixed set of letter-prefixed
 * codes. Any code without a case falls back to a non-localized "Request error:" message carrying
 * the code, so unknown codes still yield readable text. ProgressSubscriber passes the String code
 * of a NewServerException into the String overload.
 */
package com.melnetec.KhClient.network;

import android.content.Context;

import com.melnetec.KhClient.R;

public class ExceptionTranslator {

    /**
     * Each case reads the resource as a CharSequence and converts it with toString, which drops
     * any styling spans the resource has.
     */
    public static String getString(Context context, int errorCode){
        // Only the listed codes have resources; gaps such as 416 or 501 reach the default branch.
        switch (errorCode){
            case 201:
                return  context.getResources().getText(R.string.code_201).toString();
            case 400:
                return context.getResources().getText(R.string.code_400).toString();
            case 401:
                return context.getResources().getText(R.string.code_401).toString();
            case 402:
                return context.getResources().getText(R.string.code_402).toString();
            case 410:
                return context.getResources().getText(R.string.code_410).toString();
            case 411:
                return context.getResources().getText(R.string.code_411).toString();
            case 412:
                return context.getResources().getText(R.string.code_412).toString();
            case 413:
                return context.getResources().getText(R.string.code_413).toString();
            case 414:
                return context.getResources().getText(R.string.code_414).toString();
            case 415:
                return context.getResources().getText(R.string.code_415).toString();
            case 417:
                return context.getResources().getText(R.string.code_417).toString();
            case 418:
                return context.getResources().getText(R.string.code_418).toString();
            case 419:
                return context.getResources().getText(R.string.code_419).toString();
            case 420:
                return context.getResources().getText(R.string.code_420).toString();
            case 421:
                return context.getResources().getText(R.string.code_421).toString();
            case 422:
                return context.getResources().getText(R.string.code_422).toString();
            case 500:
                return context.getResources().getText(R.string.code_500).toString();
            case 4170:
                return context.getResources().getText(R.string.code_4170).toString();
            case 5100:
                return context.getResources().getText(R.string.code_5100).toString();


            // An unlisted code such as 403 returns the literal text "Request error:403" instead of
            // a resource.
            default:
                return "Request error:"+String.valueOf(errorCode);

        }
    }


    /**
     * A switch on a String matches with equals, so codes are case sensitive and a null errorCode
     * throws NullPointerException before any case is tested.
     */
    public static String getString(Context context, String errorCode){
        switch (errorCode){
            case "S01":
                return  context.getResources().getText(R.string.code_S01).toString();
            case "S02":
                return context.getResources().getText(R.string.code_S02).toString();
            case "S03":
                return context.getResources().getText(R.string.code_S03).toString();
            case "S04":
                return context.getResources().getText(R.string.code_S04).toString();
            case "S07":
                return context.getResources().getText(R.string.code_S07).toString();
            case "B064":
                return context.getResources().getText(R.string.code_B064).toString();
            // An unmatched code such as lower-case "s01" returns "Request error:s01".
            default:
                return "Request error:"+errorCode;

        }
    }

}
