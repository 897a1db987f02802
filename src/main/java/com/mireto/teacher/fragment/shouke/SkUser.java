/*
 * Serializable student record holding a name, photo, id, selection flag, answer status and answer
 * items. Only the selection flag has a setter here.
 */
package com.mireto.teacher.fragment.shouke;

import com.mireto.student.entity.StuAnswerItem;

import java.io.Serializable;
import java.util.List;

public class SkUser implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 7669020029858093769L;
    private String name;
    private String photo;
    private String id;
    private boolean check;
    private int answerStatus;
    private List<StuAnswerItem> studentAnswerItems;

    public int getAnswerStatus() {
        return answerStatus;
    }

    public List<StuAnswerItem> getStudentAnswerItems() {
        return studentAnswerItems;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPhoto() {
        // Photo paths containing "/static/images/" come back as "", so callers see no photo. For
        // example, ".../static/images/x.png" gives "", while a null photo stays null.
        if (photo != null) {
            if (photo.contains("/static/images/")) {
                return "";
            } else {
                return photo;
            }
        }
        return photo;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
