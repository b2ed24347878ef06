package com.example.administrator.dxuser.utlis;

import com.example.administrator.dxuser.R;

import org.xutils.x;

public class TCConstants {
    /**
     * The server's base address, from the string resource api_url.
     */
    public String URL = x.app().getString(R.string.api_url);
}
