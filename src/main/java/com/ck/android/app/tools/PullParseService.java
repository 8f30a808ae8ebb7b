/*
 * Parses a payment-result XML stream with a pull parser and fills a PayResult from child elements
 * of an upomp element. The object is created only on reaching an upomp start tag. Matching tags
 * seen before that are skipped, and null is returned when the stream contains no upomp element.
 */
package com.ck.android.app.tools;

import android.util.Xml;

import com.ck.android.app.upomp.PayResult;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PullParseService {
    static final String tag = "PullParseService";

    public static PayResult getPayResults(InputStream inputStream) throws Exception {
        PayResult person = null;
        // 实例化要解析xml文件的XMLPullParser对象
        XmlPullParser parser = Xml.newPullParser();
        // 设置需要解析的xml数据
        parser.setInput(inputStream, "UTF-8");
        /*
         * parser.next() 推动解析器取的下一个事件。 parser.next()返回事件的整型常量表示。
         * START_DOCUMENT - 当手机一开始没有下一步移动解析器。 TEXT - 当解析器当前位置是文本事件。
         * END_TAG - 重解析器已达到结束标记内容时。 START_TAG - 当解析器达到了一个新的标记时。
         * END_DOCUMENT - 当解析器达到了文档的结尾时。
         */
        // 取得当前事件。
        int eventType = parser.getEventType();
        // 文档结束事件
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                // 发现一个新节点时触发
                case XmlPullParser.START_TAG:
                    // Each upomp start tag creates a fresh object, so with several upomp elements
                    // the last one is returned, holding only fields found after it.
                    if ("upomp".equals(parser.getName())) {
                        person = new PayResult();
                    }
                    if (person != null) {
                        // nextText leaves the parser on this element's end tag, so the later name
                        // checks see the same name and the loop's next() moves past it.
                        if ("merchantId".equals(parser.getName())) {
                            person.setMerchantId(parser.nextText());
                        }
                        if ("merchantOrderId".equals(parser.getName())) {
                            person.setMerchantOrderId(parser.nextText());
                        }
                        if ("merchantOrderTime".equals(parser.getName())) {
                            person.setMerchantOrderTime(parser.nextText());
                        }
                        if ("respCode".equals(parser.getName())) {
                            person.setRespCode(parser.nextText());
                        }
                        if ("respDesc".equals(parser.getName())) {
                            person.setRespDesc(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    "upomp".equals(parser.getName());
                    break;
            }
            // 解析器跳转到下一个事件
            eventType = parser.next();
        }
        return person;
    }

}
