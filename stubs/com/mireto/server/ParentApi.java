/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of the parent's child views, spaces, questions and answers.
 */
package com.mireto.server;

import okhttp3.mockwebserver.MockResponse;

class ParentApi implements EduDispatcher.Api {

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            default:
                return null;
        }
    }
}
