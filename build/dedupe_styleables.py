"""Drops an <attr> that a <declare-styleable> lists twice, and a format given to an android: attr
(aapt 1 refuses both): used by prepare.sh."""
import glob, re, sys

for path in glob.glob(sys.argv[1] + '/values*/*.xml'):
    text = open(path, encoding='utf-8').read()

    def dedupe(match):
        seen, lines = set(), []
        for line in match.group(0).split('\n'):
            name = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if name and name.group(1) in seen:
                continue
            if name:
                seen.add(name.group(1))
            lines.append(line)
        return '\n'.join(lines)

    text2 = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
    fixed = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text2, flags=re.S)
    if fixed != text:
        open(path, 'w', encoding='utf-8').write(fixed)
