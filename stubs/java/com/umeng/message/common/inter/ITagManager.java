// Stand-in for the UMeng push interface of this name: holds the Result of a tag request.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
        public String jsonString;

        public Result(String jsonString) {
            this.jsonString = jsonString;
        }
    }
}
