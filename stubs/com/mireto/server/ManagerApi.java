/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of the school admin's and agent's statistics, video and speech practice.
 */
package com.mireto.server;

import okhttp3.mockwebserver.MockResponse;

class ManagerApi implements EduDispatcher.Api {

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            default:
                return null;
        }
    }
}
