/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of the student's homework, challenges, exams, wrong questions and classes.
 */
package com.mireto.server;

import okhttp3.mockwebserver.MockResponse;

class StudentApi implements EduDispatcher.Api {

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            default:
                return null;
        }
    }
}
