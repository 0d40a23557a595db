"""aapt 1 knows API 29, so prepare.sh strips android:lStar (API 31) from the libraries' res; this puts
the attribute back into the generated R classes' ColorStateListItem styleable (sorted, with its index
field), which androidx.core reads when it inflates a colour state list: used by prepare.sh."""
import glob, re, sys

LSTAR = 0x01010647  # android.R.attr.lStar

for path in glob.glob(sys.argv[1] + '/**/R.java', recursive=True):
    text = open(path, encoding='utf-8').read()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        continue
    ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    at = sum(1 for v in ids if v < LSTAR)
    ids.insert(at, LSTAR)
    text = text[:m.start(2)] + '\n            ' + ', '.join('0x%08x' % v for v in ids) + '\n        ' + text[m.end(2):]

    def shift(f):
        index = int(f.group(2))
        return f.group(1) + str(index + 1 if index >= at else index) + ';'
    text = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);', shift, text)
    text = text.replace('public static final int ColorStateListItem_alpha',
                        'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_alpha' % at, 1)
    open(path, 'w', encoding='utf-8').write(text)
