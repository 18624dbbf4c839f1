/* androidBridge page side, injected with loadUrl("javascript:...") after every page load: no line comments, every statement ends with ";". */
(function () {
    var bridge = window.androidBridge;
    if (!bridge || bridge.initHandler) {
        return;
    }
    /* The native side calls window.androidBridge.initHandler(data); on "go_back" the page is closed. */
    bridge.initHandler = function (data) {
        if (data === "go_back" && bridge.close_webview) {
            bridge.close_webview(data);
        }
    };
})();
