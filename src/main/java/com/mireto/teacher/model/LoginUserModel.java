/*
 * Models the logged-in user as a serializable tree: top-level authentication fields, a list of
 * Auth entries each holding one authority string, and a Principal holding a role and a nested User
 * record. No code here assigns a field. Every getter returns its field unchanged except
 * getExpiredDate, which reformats the expiry date for display.
 */
package com.mireto.teacher.model;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：当前登录用户信息
 */
public class LoginUserModel implements Serializable {

    private static final long serialVersionUID = 8082408062037529862L;

    private boolean authenticated;
    private String scope;
    private String jti;
    private List<Auth> authorities;
    private Principal principal;

    public List<Auth> getAuthorities() {
        return authorities;
    }

    public Principal getPrincipal() {
        return principal;
    }

    /**
     * Auth, Principal and User are non-static inner classes, so each instance keeps a hidden
     * reference to its enclosing object, and Java serialization writes that outer object along
     * with it.
     */
    public class Auth implements Serializable {
        private static final long serialVersionUID = 7398420120664623591L;
        private String authority;

        public String getAuthority() {
            return authority;
        }
    }

    public class Principal implements Serializable {
        private static final long serialVersionUID = 5044065076762735589L;

        private User user;
        private String role;

        public User getUser() {
            return user;
        }

        public String getRole() {
            return role;
        }

        public class User implements Serializable {

            private static final long serialVersionUID = -7260296877675634484L;

            private String activeDate;
            private String bookTagId;
            private String bookTagName;
            private Company company;
            private Office office;
            private String expiredDate;
            private String id;
            private String loginName;
            private String mobile;
            private String name;
            private String photo;
            private String roleEnName;
            private String roleNames;
            /**
             * Boxed Integer, so status and getStatus can be null, and unboxing that null into an
             * int would throw.
             */
            private Integer status;
            private String uid;
            private String latestActiveDate;

            public String getId() {
                return id;
            }

            public String getLoginName() {
                return loginName;
            }

            public String getUid() {
                return uid;
            }

            public String getBookTagId() {
                return bookTagId;
            }

            public String getBookTagName() {
                return bookTagName;
            }

            public Integer getStatus() {
                return status;
            }

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getRoleNames() {
                return roleNames;
            }

            public Company getCompany() {
                return company;
            }

            public Office getOffice() {
                return office;
            }

            public String getRoleEnName() {
                return roleEnName;
            }

            public String getActiveDate() {
                return activeDate;
            }

            /**
             * Returns the stored expiry string as is, without the reformatting that getExpiredDate
             * applies.
             */
            public String getExpiredDateoRI() {
                return expiredDate;
            }

            public String getExpiredDate() {
                // Reformats only values containing both a dash and a space, such as Y-M-D
                // hh:mm:ss. The text before the first space is split on dashes into year, month
                // and day, giving Y年M月D日. If that part has fewer than three dash-separated pieces,
                // the index error is caught and the raw string is returned. A null value, or any
                // other shape, is returned unchanged.
                if (null != expiredDate && expiredDate.contains("-") && expiredDate.contains(" ")) {
                    try {
                        String temp[] = expiredDate.split(" ")[0].split("-");
                        return temp[0] + "年" + temp[1] + "月" + temp[2] + "日";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return expiredDate;
                    }
                } else {
                    return expiredDate;
                }
            }

            public String getLatestActiveDate() {
                return latestActiveDate;
            }
        }
    }
}
