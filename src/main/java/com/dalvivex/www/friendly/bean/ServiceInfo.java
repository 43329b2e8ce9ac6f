package com.dalvivex.www.friendly.bean;

//服务信息
public class ServiceInfo extends AllInfoBean<ServiceInfoData> {
}
