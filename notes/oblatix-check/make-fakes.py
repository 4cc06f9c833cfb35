# Check-only fakes of the loaders that need an ad network's SDK: each gets the constructor of the
# real file (the non-bidding splash loaders made of an RTB loader: the shape their callers give)
# and empty bodies.
# Usage: python3 make-fakes.py SRC_ADSDK_DIR OUT_DIR
import glob, os, re, sys

src, out = sys.argv[1], sys.argv[2]
os.makedirs(out, exist_ok=True)
os.chdir(src)
SDK = r'com\.(bytedance|baidu|qq|kwad|ubix|jd|google\.android\.gms|anythink)|ubixnow|DislikeDialog|RewardAdvancedInfo|RewardBundleModel'
files = [f for f in glob.glob('biz/loader/sdk/*/*.kt') if 'RtbSplashShownAtOnce' not in f] + \
        [f for f in glob.glob('rtb/*/*.kt') if re.search(r'(Csj|Gdt|Google|Ubix|Jd|Baidu)AdLoader', f)]
for f in files:
    s = open(f).read()
    pkg = re.search(r'^package (\S+)', s, re.M).group(1)
    name = os.path.basename(f)[:-3]
    if re.search(r'\)\s*:\s*OblatixAdLoader by ', s):
        continue  # a non-bidding splash loader made of its RTB loader: faked below
    m = re.search(r'class ' + name + r'\s*(?:constructor)?\s*\(', s) or re.search(r'\n\s*constructor\s*\(', s)
    i, d = m.end(), 1
    while d > 0:
        d += {'(': 1, ')': -1}.get(s[i], 0)
        i += 1
    params = re.sub(r'\b(private|internal|public|protected)?\s*(val|var)\s+', '', s[m.end():i - 1])
    imports = '\n'.join(l for l in s.split('\n') if l.startswith('import ') and not re.search(SDK, l))
    header = s[s.index('class ' + name):s.index('{', s.index('class ' + name))]
    sup = 'OblatixAdLoader' + (', com.oblatix.adsdk.rtb.RTBBiddingAdListener' if 'RTBBiddingAdListener' in header else '')
    extra = ''
    if 'PreLoadAdLoader' in header:
        sup += ', com.oblatix.adsdk.biz.manager.PreLoadAdLoader'
        extra = ('    override val preLoadState = com.oblatix.adsdk.biz.manager.PreLoadState.DEFAULT\n'
                 '    override val preLoadAd = AdvertisementInfo()\n    override val preLoadCode = 0\n'
                 '    override val preLoadMsg: String? = null\n')
    open(f'{out}/{name}.kt', 'w').write(f'''package {pkg}
{imports}
// check-only fake
class {name}({params}) : {sup} {{
{extra}    override fun loadAd() {{}}
    override fun closeAd() {{}}
    override fun clear() {{}}
}}
''')

COMMON = '''import android.content.Context
import android.view.ViewGroup
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
'''
for n, first in [('SplashCsjAdLoader', 'context: Context'), ('SplashGdtAdLoader', 'context: Context'),
                 ('SplashBaiduAdLoader', 'context: Context'), ('SplashJdAdLoader', 'context: Context'),
                 ('SplashGoogleAdLoader', 'activity: android.app.Activity')]:
    open(f'{out}/{n}.kt', 'w').write(f'''package com.oblatix.adsdk.biz.loader.sdk.splash
{COMMON}// check-only fake, shape as the present SplashUbixAdLoader
class {n}({first}, info: AdvertisementInfo, container: ViewGroup, config: SplashAdLoadConfig, loaderListener: AdLoaderListener, detectorListener: AdDetectorListener) : OblatixAdLoader {{
    override fun loadAd() {{}}
    override fun closeAd() {{}}
    override fun clear() {{}}
}}
''')
for n in ['RtbSplashBaiduAdLoader', 'RtbSplashGoogleAdLoader']:
    open(f'{out}/{n}.kt', 'w').write(f'''package com.oblatix.adsdk.rtb.splash
{COMMON}// check-only fake, shape as RtbSplashCsjAdLoader
class {n}(context: Context, info: AdvertisementInfo, container: ViewGroup?, config: SplashAdLoadConfig, loaderListener: AdLoaderListener, detectorListener: AdDetectorListener?, biddingListener: RTBBiddingAdListener?) : OblatixAdLoader, RTBBiddingAdListener {{
    override fun loadAd() {{}}
    override fun closeAd() {{}}
    override fun clear() {{}}
}}
''')
