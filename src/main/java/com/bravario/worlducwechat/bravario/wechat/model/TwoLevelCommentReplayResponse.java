/*
 * Mirrors the reply JSON as nested static classes: DataBean holds the new reply and UserBean holds
 * its author. The shape differs from TwoLevelCommentReplay, where the user fields are flat and
 * userid is a string. Copying from this reply into that class therefore needs userid converted
 * from int to text.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 回复评论（comment_blog/video_comment_reply）的返回结果：
 * {"flag":1,"data":{"id":int,"content","posttime","user":{"userid":int,"username","headpic_small"}}}
 */
public class TwoLevelCommentReplayResponse {
    private int flag;
    private DataBean data;

    public int getFlag() {
        return flag;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String content;
        private String posttime;
        private UserBean user;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getPosttime() {
            return posttime;
        }

        /**
         * Returns null if user was never filled, so check it before calling its getters.
         */
        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private int userid;
            private String username;
            private String headpic_small;

            public int getUserid() {
                return userid;
            }

            public String getUsername() {
                return username;
            }

            public String getHeadpic_small() {
                return headpic_small;
            }
        }
    }
}
