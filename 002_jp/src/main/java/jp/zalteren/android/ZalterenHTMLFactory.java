/*
 * Turns one ZalterenAd into an HTML string for a web ad view, choosing the page layout from the
 * ad's numeric type. Image, icon and interstitial pages are assembled from shared pieces:
 * javascript() supplies helper functions for the head, htmlStart() the styles and the opening
 * container, imgTag() the creative, and htmlEnd() a script that scales the image to the view. Icon
 * pages also add iconCss() and an optional text label. Text ads get one self-contained page with a
 * fixed 320 by 50 design that its own script rescales for portrait or landscape. Every method is
 * static, and none of them keeps any state.
 */
package jp.zalteren.android;

import android.text.TextUtils;
import android.view.View;

import jp.zalteren.android.utils.ZalterenUtils;

/**
 * Builds a complete HTML page for a web ad view from one ZalterenAd. Image, icon and interstitial
 * pages are built in this order: head scripts, htmlStart, body content, htmlEnd. That order
 * matters: the script in htmlEnd looks up the image by id as soon as it runs, so the img tag must
 * already be in the document.
 */
public class ZalterenHTMLFactory {
    /**
     * Style block placed only in the head of icon pages. It rounds the corners of the image and of
     * the #mask overlay by the same 9px, so the highlight drawn by showHighlight follows the
     * icon's shape. It also styles the #icontext label that iconText emits.
     */
    protected static String iconCss() {
        String css = "<style type='text/css' id='zalteren_sp_css'>#icontext{display:inline-block;float:left;width:100%;text-align:center;font-family:monospace,Courier,sans-serif;font-size:10px;white-space:nowrap;padding: 0px 0px;margin-top:4px;}img{-webkit-border-radius: 9px;-moz-border-radius: 9px;border-radius: 9px;}#mask{-webkit-border-radius: 9px;-moz-border-radius: 9px;border-radius: 9px;}}</style>";
        
    
        return css;
    }
    /**
     * Shared opening for image, icon and interstitial pages. #mask is absolutely positioned over
     * the whole container, which is why the container gets position: relative. .alttext is the
     * class that showAlt gives to its fallback span, so the text is placed over the hidden image.
     * The container div is left open here and is closed at the start of htmlEnd().
     */
    protected static String htmlStart() {
        String htmlStart = "<style type='text/css'>#mask{background-color:transparent;width:100%;height:100%;position:absolute;top:0;left:0;}.alttext{color:white;  top:30%; left:0;right:0;position:absolute; margin:0 auto; padding:0; font-size: 23px; line-height:1;}</style><body style='margin:0px' > <center><div id='container' style='position: relative;'>";
        
        return htmlStart;
    }
    /**
     * sizeToFit scales the image to fit entirely inside the viewport while keeping its aspect
     * ratio, and it does nothing if either size is zero. Example: a 320x50 image (ratio 6.4) in a
     * 640x200 view (ratio 3.2) takes the width branch, with scale 640/320 = 2, giving 640x100. In
     * a 1280x100 view (ratio 12.8) it takes the height branch, with scale 100/50 = 2, again giving
     * 640x100.
     */
    protected static String htmlEnd() {
        // The script sizes the image as soon as it runs, again on every window resize, and again
        // when the image loads. While the img still has no rendered width or height, it is sized
        // as if it were 320x50; after that its natural size is used. The onload handler is
        // attached only when the script runs, so an image that has already loaded by then is sized
        // only through the immediate _windowResized call.
        String htmlEnd = "</div><script type='text/javascript'> function adImage() { return document.getElementById('myImg'); } function containerSize() { var win = window, d = document, e = d.documentElement, g = d.getElementsByTagName('body')[0], width = win.innerWidth || e.clientWidth || g.clientWidth, height = win.innerHeight|| e.clientHeight|| g.clientHeight; return {width: width, height: height}; } function sizeToFitNatural(img) { var size = {width: img.naturalWidth, height: img.naturalHeight}; sizeToFit(img, size); }function sizeToFit(img, size) { var container = containerSize(); /*console.log('containerSize='+JSON.stringify(container));*/ if (size.width == 0 || size.height == 0 || container.width == 0 || container.height == 0) { return; } var imageAspectRatio = size.width / size.height; var containerAspectRatio = container.width / container.height; var scale; if (imageAspectRatio < containerAspectRatio) { scale = container.height / size.height; } else { scale = container.width / size.width; } img.height = size.height * scale; img.width = size.width * scale; } adImage().onload = function() { sizeToFitNatural(adImage()); }; function _windowResized() { if (adImage().width != 0 && adImage().height != 0) { sizeToFitNatural(adImage()); } else { sizeToFit(adImage(), {width:320, height:50}); } }; _windowResized();  function windowResized() { /*console.log('windowResized');*/ _windowResized(); }; window.addEventListener('resize', windowResized, false);</script> </body>";
        return htmlEnd;
    }
    
    /**
     * Returns null when ad is null or when its adType is not 1 to 4, so callers must handle a
     * missing page. Each call rebuilds the whole string; nothing is cached.
     */
    public static String htmlStringFromAd(View adView, ZalterenAd ad) {
        String html = null;
        if (ad != null) {
            // ad types: 1 = plain image, 2 = text, 3 = icon, 4 = interstitial
            if (ad.adType() == 1) {
                html = imageHtmlString(adView, ad);
            }
            else if (ad.adType() == 2){
                html = textAdHtmlString(adView, ad);
            }
            else if (ad.adType() == 3) {
                html = iconHtmlString(adView, ad);
            }
            else if (ad.adType() == 4) {
                html = interstitialHtmlString(adView, ad);
            }
        }
        return html;
    }
    
    /**
     * adView must be an ZalterenIconView, or the cast throws ClassCastException. With no text, the
     * label is left out entirely, which also means setIconTextColor finds no element. The text is
     * HTML-encoded before it goes into the span.
     */
    protected static String iconText(View adView, ZalterenAd ad) {
        if (ad.text() == null) {
            return "";
        }
        else {
            String fmt = "<span id='icontext' style='color:%s;'>%s</span>";
            // The value from ZalterenUtils.hexColor goes into the span's inline color style.
            // setIconTextColor in javascript() can later change the same span's color without
            // rebuilding the page.
            String textString = String.format(fmt, ZalterenUtils.hexColor(((ZalterenIconView)adView).getTextColor()), TextUtils.htmlEncode(ad.text()));
            return textString;
        }
    }

    /**
     * Encodes a value for use inside a single-quoted HTML attribute: htmlEncode escapes quotes and
     * angle brackets as well as ampersands. A null value is passed through unchanged rather than
     * encoded.
     */
    private static String attributeValue(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Emits the img with id myImg that htmlEnd's script looks up, plus the #mask div layered over
     * it. Its onerror handler calls onImageLoaderror from javascript(), so any page that uses this
     * tag must also include that script.
     */
    protected static String imgTag(View adView, ZalterenAd ad) {
        String url = attributeValue(ad.imageURL(adView));
        
        String alttext = ad.altTextString(adView);
        // With no alt text, the alttext attribute is left out. showAlt then returns early, so a
        // failed image stays in place and only zalteren.resourceLoadFailed() is called. Otherwise
        // the encoded text is stored in a custom alttext attribute, which showAlt reads back.
        if (alttext == null || alttext.equals("")) {
            String fmt = "<div id='image'><img id='myImg' onerror='javascript:onImageLoaderror(this)' src='%s'><div id='mask'></div></div> ";
            String imgTag = String.format(fmt, url);
            return imgTag;
        }
        else {
            String fmt = "<div id='image'><img id='myImg' onerror='javascript:onImageLoaderror(this);' src='%s' alttext='%s'><div id='mask'></div></div>";
            String imgTag = String.format(fmt, url, TextUtils.htmlEncode(alttext));
            return imgTag;
        }
    }
    
    protected static String imageHtmlString(View adView, ZalterenAd ad) {
        // Plain image page (type 1): only the shared pieces, in the order the class comment
        // requires.
        String html = "<head>" + javascript() + "</head>" + htmlStart() + imgTag(adView, ad) + htmlEnd();
        return html;
    }
    protected static String iconHtmlString(View adView, ZalterenAd ad) {
        // Icon page (type 3): iconCss is added to the head, and the label is placed after the
        // #image div, inside the container that htmlEnd closes.
        String html = "<head>" + iconCss() + javascript() + "</head>" + htmlStart() + imgTag(adView, ad) + iconText(adView, ad) + htmlEnd();
        return html;
    }
    protected static String interstitialHtmlString(View adView, ZalterenAd ad) {
        // Interstitial page (type 4): the markup is identical to imageHtmlString.
        String html = "<head>" + javascript() + "</head>" + htmlStart() + imgTag(adView, ad) + htmlEnd();
        return html;
    }
    
    /**
     * Shared page functions. onImageLoaderror hides the image, shows its alt text and then calls
     * zalteren.resourceLoadFailed(), so the page expects an object named zalteren to exist on
     * window. setIconTextColor assumes an #icontext element is present. showHighlight switches
     * #mask between a 60% white overlay and transparent.
     */
    protected static String javascript() {
        // showAlt sets the alt text as textContent, so it is shown literally rather than parsed as
        // markup. It hides the image with visibility hidden, so the image keeps its layout space.
        return "<script type=\"text/javascript\">function setIconTextColor(color){var a = document.getElementById('icontext');a.style.color=color;}\n" +
        	" function showHighlight(show){var a = document.getElementById('mask');if(show==true){a.style.background='rgba(255,255,255,0.6)';}else{a.style.background='transparent';}}\n" +
        	" function showAlt(img){  var alttext = img.getAttribute('alttext'); if(alttext == null || alttext==''){return;}\n" +
        	" var altDiv = document.createElement('span');  altDiv.className = 'alttext'; altDiv.textContent = alttext;  img.parentNode.appendChild(altDiv);img.style.visibility='hidden';}\n" +
        	"function onImageLoaderror(img){showAlt(img);zalteren.resourceLoadFailed();}</script>";
    }
    
    protected static String textAdHtmlString(View adView, ZalterenAd ad) {
        // Text ad page (type 2): a self-contained document built from a 320x50 design that holds
        // the encoded ad text, a fixed label, and the icon from iconURL. It does not use htmlStart
        // or htmlEnd. Its own script picks portrait (320x50) or landscape (480x32) from the
        // viewport's shape. The threshold is the mean of the two aspect ratios, (15 + 6.4) / 2 =
        // 10.7, and a height of zero or less counts as portrait. Example: a 360x56 view has ratio
        // 6.43, so it is portrait; since 6.4 < 6.43, the scale is 56/50 = 1.12, giving content of
        // 358.4x56.
        String fmt = "<html lang='ja'>\n" +
        		"  <head>\n" +
        		"    <meta charset='utf-8'>\n" +
        		"  <style type='text/css' id='zalteren_sp_css'>\n" +
        		"      .zalteren_sp_text_frame {\n" +
        		"        background-image: -webkit-gradient(linear, left top, left bottom, from(rgba(0,0,0,0.8)), to(rgba(72,72,72,0.6)), color-stop(50%, rgba(20,20,20,0.75)));\n" +
        		"      }\n"+
        		"      .zalteren_sp_text_frame {\n" +
        		"        background-image: -webkit-gradient(linear, left top, left bottom, from(rgba(0,0,0,0.65)), to(rgba(0,0,0,0.9)));" +
        		"}\n" +
                "    </style>\n"+
                javascript() +
        		"</head>\n" +
        		"  <body style='background-color:white;margin:0px;'>\n"+
        		"    <div class='zalteren_sp_unit'>\n" +
        		"      <div id='container' style='position: relative; left: 0px; height: 50px; margin-top: 0px; margin-bottom: 0px;'>\n" +
        		"        <div style='margin-left: auto; margin-right: auto; width: 320px;'>\n" +
        		"          <div id='textFrame' class='zalteren_sp_text_frame' style='position:absolute; display:block; top: 0px; left: 0px; width: 320px; height: 50px;'>\n" +
        		"            <div id='anchorText' style='color:#fff; font-weight: bold; font-family: sans-serif; position:absolute; margin:0; padding:0; font-size: 13px; line-height:50px; text-align:left; text-shadow:2px 5px 5px #555; width:260px; left: 46px; top: 0;'>\n" +
        		TextUtils.htmlEncode(ad.textAdString()) +
        		"</div>\n" +
        		"            <div id='adsByText' style='color:#eee; font-family: \"Helvetica\", sans-serif; display:block; margin:0px; position:absolute; padding:0px; line-height:0; width:200px; font-size:9px; text-align:right; right: 5px; top: 40px;'>\n" +
        		"              Ads by ZalteRen\n" +
        		"            </div>\n" +
                "            <div style='position: relative; width: 36px; height: 36px; left: 6px; top: 6px;'>\n" +
        		"              <img id='iconImage' class='creative' style='width: 32px; height: 32px; display: block; position: absolute; border: 0px; -webkit-animation: iconIn 1s; border-top-left-radius: 5px; border-top-right-radius: 5px; border-bottom-right-radius: 5px; border-bottom-left-radius: 5px; left: 2px; top: 2px;' src='" +
        				attributeValue(ad.iconURL(adView)) + 
        		"'>\n" +
        		"            </div>\n" +
                "          </div>\n" +
        		"        <div id='mask' style='background-color:transparent;width:100%;height:100%;position:absolute;top:0;left:0'></div> </div>\n" +
        		"      </div>\n" +
        		"      <script>\n" +
        		"        function containerSize()\n" +
        		"        {\n" +
        		"          var win = window,\n" +
        		"              d = document,\n" +
        		"              e = d.documentElement,\n" +
        		"              g = d.getElementsByTagName('body')[0],\n" +
        		"              width = win.innerWidth || e.clientWidth || g.clientWidth,\n" +
        		"              height = win.innerHeight|| e.clientHeight|| g.clientHeight;\n" +
        		"            \n" +
        		"          return {width: width, height: height};\n" +
        		"        }\n" +
        		"      \n" +
        		"        function elementSize(element)\n" +
        		"        {\n" +
        		"          return {width:element.clientWidth, height:element.clientHeight};\n" +
        		"        }\n" +
        		"      \n" +
        		"        function portraitSize() {\n" +
        		"          return {width:320, height: 50};\n" +
        		"        }\n" +
        		"\n" +
        		"        function landscapeSize() {\n" +
        		"          return {width:480, height: 32};\n" +
        		"        }\n" +
        		"\n" +
        		"        function contentSizeScaleForOrientation(portrait) {\n" +
        		"          var orientationSize = ((portrait) ? portraitSize() : landscapeSize());\n" +
        		"          var theContainerSize = containerSize();\n" +
        		"          var srcAspectRatio = orientationSize.width / orientationSize.height;\n" +
        		"          var containerAspectRatio = theContainerSize.width / theContainerSize.height;\n" +
        		"          var scale;\n" +
        		"          if (srcAspectRatio < containerAspectRatio) {\n" +
        		"            scale = theContainerSize.height / orientationSize.height;\n" +
        		"          }\n" +
        		"          else {\n" +
        		"            scale = theContainerSize.width / orientationSize.width;\n" +
        		"          }\n" +
        		"          return scale;\n" +
        		"        }\n" +
        		"        \n" +
        		"        function contentSizeForOrientation(portrait) {\n" +
        		"          var orientationSize = ((portrait) ? portraitSize() : landscapeSize());\n" +
        		"          var scale = contentSizeScaleForOrientation(portrait);\n" +
        		"          return {width: orientationSize.width * scale, height: orientationSize.height * scale};\n" +
        		"        }\n" +
        		"        \n" +
        		"        var bboxOriginalSize = elementSize(document.getElementById('anchorText'));\n" +
        		"      \n" +
        		"        function setOrientation(portrait) {\n" +
        		"          //var portrait = SmartPhone.isPortrait();\n" +
        		"\n" +
        		"          /*console.log('this='+this);\n" +
        		"          console.log('this.container='+this.container);*/\n" +
        		"\n" +
        		"          this.textFrame = document.getElementById('textFrame');\n" +
        		"          this.iconImage = document.getElementById('iconImage');\n" +
        		"          this.iconImage.container = this.iconImage.parentNode;\n" +
        		"          this.anchorText = document.getElementById('anchorText');\n" +
        		"          this.adsByText = document.getElementById('adsByText');\n" +
        		"        \n" +
        		"          var scale = contentSizeScaleForOrientation(portrait);\n" +
        		"          var contentSize = contentSizeForOrientation(portrait);\n" +
        		"        \n" +
        		"          this.container.style.width  = (contentSize.width) + 'px';\n" +
        		"          this.container.style.height = (contentSize.height) + 'px';\n" +
        		"\n" +
        		"          this.textFrame.style.top = (0) + 'px';\n" +
        		"          this.textFrame.style.left = (0) + 'px';\n" +
        		"          this.textFrame.style.width  = (contentSize.width) + 'px';\n" +
        		"          this.textFrame.style.height = (contentSize.height) + 'px';\n" +
        		"\n" +
        		"          this.iconImage.container.style.left  = (((portrait) ? 6 : 10) * scale) + 'px';\n" +
        		"          this.iconImage.container.style.top = (((portrait) ?  7 :  -1) * scale) + 'px';\n" +
        		"          this.iconImage.style.width = (32 * scale) + 'px';\n" +
        		"          this.iconImage.style.height = (32 * scale) + 'px';\n" +
        		"\n" +
        		"          this.anchorText.style.left  = (((portrait) ? 46 : 50) * scale) + 'px';\n" +
        		"          this.anchorText.style.width = (260 * scale) + 'px';\n" +
        		" this.anchorText.style.lineHeight = this.textFrame.style.height;         \n" +
        		"          var cbbox = elementSize(this.anchorText.parentNode);\n" +
        		"          var textScale = Math.min(cbbox.width/bboxOriginalSize.width, cbbox.height/bboxOriginalSize.height);\n" +
        		"          this.anchorText.style.fontSize = textScale * 13;\n" +
        		"\n" +
        		"          this.adsByText.style.right  = (((portrait) ? 5 : 15) * scale) + 'px';\n" +
        		"          this.adsByText.style.top = (((portrait) ?  40 :  24) * scale) + 'px';\n" +
        		"          this.adsByText.style.width = (100 * scale) + 'px';\n" +
        		"          this.adsByText.style.fontSize = textScale * 7;\n" +
        		"        }\n" +
        		"        \n" +
        		"        function setToPortrait() {\n" +
        		"          setOrientation(true);\n" +
        		"        }\n" +
        		"      \n" +
        		"        function setToLandscape() {\n" +
        		"          //alert('hello!');\n" +
        		"          setOrientation(false);\n" +
        		"        }\n" +
        		"        \n" +
        		"        function aspectIsPortrait() {\n" +
        		"          var theContainerSize = containerSize();\n" +
        		"          \n" +
        		"          if (theContainerSize.height <= 0) {\n" +
        		"            return true;\n" +
        		"          }\n" +
        		"          \n" +
        		"          var landscapeSize = {width:480, height: 32};\n" +
        		"          var landscapeAspect = landscapeSize.width / landscapeSize.height;\n" +
        		"          var portraitSize = {width:320, height: 50};\n" +
        		"          var portraitAspect = portraitSize.width / portraitSize.height;\n" +
        		"          \n" +
        		"          var containerAspect = theContainerSize.width / theContainerSize.height;\n" +
        		"          \n" +
        		"          var aspectIsPortrait = containerAspect < ((landscapeAspect + portraitAspect) / 2);\n" +
        		"          \n" +
        		"          console.log('aspectIsPortrait=' + aspectIsPortrait);\n" +
        		"          return aspectIsPortrait;\n" +
        		"        }\n" +
        		"        \n" +
        		"        setOrientation(aspectIsPortrait());\n" +
        		"        \n" +
        		"        function _windowResized() {\n" +
        		"          setOrientation(aspectIsPortrait());\n" +
        		"        };\n" +
        		"        _windowResized();\n" +
        		"\n" +
        		"        function windowResized() { \n" +
        		"          // console.log('windowResized');\n" +
        		"          _windowResized();\n" +
        		"        \n" +
        		"          console.log('resize=' + JSON.stringify(containerSize()));\n" +
        		"        };\n" +
        		"        window.addEventListener('resize', windowResized, false);\n" +
        		"        \n" +
        		"      </script>\n" +
        		"      \n" +
        		"    </div>\n" +
        		"       \n" +
        		"  </body>\n" +
        		"</html>\n" +
        		"\n";
        
        return fmt;
    }

}
