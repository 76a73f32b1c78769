package com.torralor.expert.model;

/**
 * 手机验证返回结果
 *
 */
public class ResultInfo {

}
