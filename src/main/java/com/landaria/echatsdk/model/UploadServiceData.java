package com.landaria.echatsdk.model;

import com.landaria.echatsdk.model.msg.receive.HandshakedMsg;

import java.util.HashMap;
import java.util.Map;

/** The upload services of mt 600 by their uploadServiceType. */
public class UploadServiceData {
    public Map<Integer, HandshakedMsg.FileUploadInfoBean> datas = new HashMap<>();
}
