package net.pubnative.library.request.model;

import java.util.List;

/**
 * Response Model
 * for Server API Response
 */
public class PubnativeRequestAPIResponseModel {

    public String status;
    public String error_message;
    public List<PubnativeAdModel> ads;

    public interface Status {
        String OK = "ok";
        String ERROR = "error";
    }
}
