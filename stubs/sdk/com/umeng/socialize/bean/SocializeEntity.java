// Stand-in for the Umeng social share SDK, which no registry serves: what a post is about; nothing of it is read.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
