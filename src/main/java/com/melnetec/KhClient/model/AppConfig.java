package com.melnetec.KhClient.model;

import java.io.Serializable;

/**
 * 配置
 */
public class AppConfig implements Serializable
{
}
