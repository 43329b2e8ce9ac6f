package com.dalvivex.www.friendly.bean;

//注册接口信息
public class RegisterInfo extends AllInfoBean<RegisterInfoData> {
}
