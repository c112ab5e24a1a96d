/*
 * Holds one page of comments. Top-level comments each carry their author and a flat list of
 * replies, and replies carry their own author but no further replies, so nesting stops at two
 * levels. Field names are spelled as the JSON keys in the class comment, snake_case included. The
 * top level exposes getters only, while replies and their authors also have setters.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import java.util.List;

/**
 * 文章评论列表（comment_blog_comment_list）的返回结果：
 * {"flag":1,"data":{"page_count":int,"datas":[{"id","type","content","posttime",
 * "user":{"userid","username","headpic_small"},
 * "children":[{"id","content","posttime","user":{"userid","username","headpic_small"}}]}]}}
 */
public class AritcleCommentResponse {
    /**
     * Status sent by the server, kept as a plain int.
     */
    private int flag;
    private DataBean data;

    public int getFlag() {
        return flag;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Number of comment pages, as reported by the server.
         */
        private int page_count;
        /**
         * Like every reference field here, this is null until something fills it.
         */
        private List<DatasBean> datas;

        public int getPage_count() {
            return page_count;
        }

        public List<DatasBean> getDatas() {
            return datas;
        }

        /**
         * 一级评论
         */
        public static class DatasBean {
            /**
             * Ids and times are kept as strings exactly as received, not converted to numbers or
             * milliseconds.
             */
            private String id;
            /**
             * 评论对象类型：0文章，其它为视频
             */
            private int type;
            private String content;
            private String posttime;
            /**
             * Author of the comment; its type is separate from the reply author type even though
             * the fields match.
             */
            private UserBean user;
            /**
             * 回复列表
             */
            private List<ChildrenBean> children;

            public String getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public String getPosttime() {
                return posttime;
            }

            public UserBean getUser() {
                return user;
            }

            public List<ChildrenBean> getChildren() {
                return children;
            }

            /**
             * The only setter on a top-level comment, so the reply list can be swapped without
             * rebuilding the comment.
             */
            public void setChildren(List<ChildrenBean> children) {
                this.children = children;
            }

            /**
             * Read-only author: userid, username and headpic_small are fixed once the object is
             * filled.
             */
            public static class UserBean {
                private String userid;
                private String username;
                private String headpic_small;

                public String getUserid() {
                    return userid;
                }

                public String getUsername() {
                    return username;
                }

                public String getHeadpic_small() {
                    return headpic_small;
                }
            }

            /**
             * 回复
             */
            public static class ChildrenBean {
                /**
                 * A reply: same id, content and posttime strings as a comment, but no type and no
                 * children.
                 */
                private String id;
                private String content;
                private String posttime;
                /**
                 * UserBeanX has the same three fields as UserBean but is a separate class, so
                 * converting between them means copying field by field.
                 */
                private UserBeanX user;

                public String getId() {
                    return id;
                }

                /**
                 * Unlike the top-level classes, replies are mutable through these setters.
                 */
                public void setId(String id) {
                    this.id = id;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getPosttime() {
                    return posttime;
                }

                public void setPosttime(String posttime) {
                    this.posttime = posttime;
                }

                public UserBeanX getUser() {
                    return user;
                }

                public void setUser(UserBeanX user) {
                    this.user = user;
                }

                public static class UserBeanX {
                    private String userid;
                    private String username;
                    private String headpic_small;

                    public String getUserid() {
                        return userid;
                    }

                    public void setUserid(String userid) {
                        this.userid = userid;
                    }

                    public String getUsername() {
                        return username;
                    }

                    public void setUsername(String username) {
                        this.username = username;
                    }

                    public String getHeadpic_small() {
                        return headpic_small;
                    }

                    public void setHeadpic_small(String headpic_small) {
                        this.headpic_small = headpic_small;
                    }
                }
            }
        }
    }
}
