/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of the teacher's homework, exams and question library.
 */
package com.mireto.server;

import okhttp3.mockwebserver.MockResponse;

class TeacherApi implements EduDispatcher.Api {

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            default:
                return null;
        }
    }
}
