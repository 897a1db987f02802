/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of teaching resources, the live classroom and the teacher's me pages.
 */
package com.mireto.server;

import okhttp3.mockwebserver.MockResponse;

class ClassroomApi implements EduDispatcher.Api {

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            default:
                return null;
        }
    }
}
