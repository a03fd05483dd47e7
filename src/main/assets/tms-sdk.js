<script type="text/javascript">
/* TMS SDK bridge for HTML popups (PushPopupActivity appends this after the message markup).
   The SDK exposes TMSWebViewBridge to the page as window.tms; these calls only hand over to it. */
(function (w) {
    w.tmsSdk = {
        /* Records a click on a rich-message link: message id, link sequence, link URL, push type. */
        addRichClick: function (msgId, linkSeq, linkUrl, msgPushType) {
            if (w.tms) {
                w.tms.addRichClick(msgId, linkSeq, linkUrl, msgPushType);
            }
        },
        /* Whether the SDK takes over link navigation in the popup. */
        isReplaceLink: function () {
            return w.tms ? w.tms.isReplaceLink() : false;
        }
    };
})(window);
</script>
