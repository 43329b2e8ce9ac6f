package com.dalvivex.www.friendly.bean;

/**
 * Payload of a wrapper that nothing parses yet, so it carries no properties.
 */
public class MyStoryInfoData {
}
