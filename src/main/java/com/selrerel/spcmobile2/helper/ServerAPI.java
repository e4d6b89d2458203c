package com.selrerel.spcmobile2.helper;

import com.selrerel.spcmobile2.controller.server.BaseServerCommand;
import com.selrerel.spcmobile2.model.vo.PostFileVO;
import com.selrerel.spcmobile2.model.vo.ResultFileVO;

/**
 * The app's door to the HTTP API. get and post are BaseServerCommand's static requests, so no
 * PureMVC Notifier is built here and a service may call it before AppFacade exists.
 */
public class ServerAPI extends BaseServerCommand {

    /**
     * response is the HTTP code, body the text of a 200 reply, result what the caller parsed.
     */
    public static class Result extends ResultFileVO {
    }

    /**
     * One file part of a multipart POST: the form field name, the file name and its bytes.
     */
    public static class PostFile extends PostFileVO {
    }
}
