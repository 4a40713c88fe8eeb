#!/usr/bin/env python3
# PLACEHOLDER ART GENERATOR: stand-in start-screen resources, not the game's real resources.
#
# Reads index.txt beside this file and writes into src/main/assets/:
#   apk_head.png  the binary resource index (not a picture), read by callback/ResourceManager;
#                 'scene' lines become type-3 raw-byte records there
#   apk_imgs.png  one small solid-colour PNG per sprite, back to back (a sprite's index = offset)
#   files.txt     empty: no asset is copied to the SD directory
#   the plain files named by the 'file' lines (solid-colour baseline JPEGs and PNGs)
# A line's words (text=...) are drawn centred on each frame, light on a dark fill and dark on a
# light one, as large as fits, in the CJK font below.
#
# The generated files are committed, so the build needs neither Pillow nor the font. To rerun
# after editing index.txt (Debian: apt-get install python3-pil fonts-wqy-microhei):
#   python3 src/main/assets-src/make_assets.py
# The output depends only on index.txt (and the zlib, Pillow and font versions), so rerunning
# gives the same files.

import colorsys
import io
import os
import struct
import sys
import zlib

try:
    from PIL import Image, ImageDraw, ImageFont
except ImportError:
    sys.exit("make_assets.py needs Pillow: apt-get install python3-pil")

FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"
HERE = os.path.dirname(os.path.abspath(__file__))
LISTING = os.path.join(HERE, "index.txt")
ASSETS = os.path.join(os.path.dirname(HERE), "assets")


# ---------------------------------------------------------------- listing

def parse_size(text):
    w, h = text.lower().split("x")
    return int(w), int(h)


def parse_colour(text):
    value = int(text, 16)
    return (value >> 16) & 255, (value >> 8) & 255, value & 255


def split_options(args):
    """The trailing key=value fields of a sprite or file line (text=W1/W2/..., rim=N, hue=0, close=N)."""
    options = {}
    while args and "=" in args[-1]:
        key, value = args.pop().split("=", 1)
        if key == "text":
            options["words"] = [w.replace("_", " ") for w in value.split("/")]
        elif key == "rim":
            options["rim"] = int(value)
        elif key == "hue":
            options["hue"] = int(value)
        elif key == "close":
            options["close"] = int(value)
        else:
            raise ValueError("unknown field " + key)
    return options


def read_listing(path):
    level = 1
    records = []  # ('sprite'|'anim'|'form', id, data) in listing order
    files = []
    form = None
    scene = None
    with open(path, encoding="utf-8") as f:
        for number, raw in enumerate(f, 1):
            words = raw.split("#", 1)[0].split()
            if not words:
                continue
            kind, args = words[0], words[1:]
            try:
                options = split_options(args) if kind in ("sprite", "file") else {}
                if kind == "level":
                    level = int(args[0])
                elif kind == "sprite":
                    fw, fh = parse_size(args[1])
                    rows, cols = parse_size(args[2])
                    records.append(("sprite", int(args[0]), dict(
                        fw=fw, fh=fh, rows=rows, cols=cols, colour=parse_colour(args[3]), **options)))
                elif kind == "anim":
                    records.append(("anim", int(args[0]), dict(
                        image=int(args[1]), parts=int(args[2]))))
                elif kind == "form":
                    w, h = parse_size(args[1])
                    form = dict(w=w, h=h, parts=[])
                    scene = None
                    records.append(("form", int(args[0]), form))
                elif kind in ("field", "label", "image", "button", "animpart", "grid"):
                    scene = None
                    if form is None:
                        raise ValueError("part outside a form")
                    if kind == "label":
                        values = [int(a) for a in args[:4]] + [int(args[4], 16)]
                    elif kind == "field":
                        values = [int(a) for a in args[:6]] + args[6:7]
                    else:
                        values = [int(a) for a in args]
                    form["parts"].append((kind, values))
                elif kind == "scene":
                    w, h = parse_size(args[2])
                    form = None
                    scene = dict(name=args[1], w=w, h=h, actors=[])
                    records.append(("scene", int(args[0]), scene))
                elif kind == "actor":
                    if scene is None:
                        raise ValueError("actor outside a scene")
                    scene["actors"].append([int(a) for a in args[:5]])
                elif kind == "file":
                    w, h = parse_size(args[1])
                    files.append((args[0], dict(fw=w, fh=h, rows=1, cols=1,
                                                colour=parse_colour(args[2]), **options)))
                else:
                    raise ValueError("unknown line kind " + kind)
            except (IndexError, ValueError) as e:
                sys.exit("%s:%d: %s" % (path, number, e))
    return level, records, files


def check_listing(records):
    sprites = {}
    seen = set()
    for kind, rid, data in records:
        key = (kind, rid)
        if key in seen:
            sys.exit("duplicate %s %d" % key)
        seen.add(key)
        if kind == "sprite":
            sprites[rid] = data
    for kind, rid, data in records:
        if kind == "anim":
            image = sprites.get(data["image"])
            if image is None or image["rows"] * image["cols"] < data["parts"]:
                sys.exit("anim %d: sprite %d missing or has too few frames" % (rid, data["image"]))
        elif kind == "scene":
            for actor in data["actors"]:
                if ("anim", actor[4]) not in seen:
                    sys.exit("scene %d: actor %d has no anim %d listed above it" % (rid, actor[1], actor[4]))
        elif kind == "form":
            if len(data["parts"]) > 127:
                sys.exit("form %d: more than 127 parts" % rid)
            ids = [values[0] for _, values in data["parts"]]
            if len(ids) != len(set(ids)):
                sys.exit("form %d: duplicate part id" % rid)
            for part, values in data["parts"]:
                ref = {"image": 3, "button": 5}.get(part)
                if ref is not None and values[ref] > 0 and values[ref] not in sprites:
                    sys.exit("form %d part %d: no sprite %d" % (rid, values[0], values[ref]))


# ---------------------------------------------------------------- colours and PNG

def frame_colour(base, k, frames):
    """Frame k of a sprite: the base colour with its hue turned by k/frames of a circle."""
    if frames <= 1 or k == 0:
        return base
    h, s, v = colorsys.rgb_to_hsv(*(c / 255.0 for c in base))
    r, g, b = colorsys.hsv_to_rgb((h + float(k) / frames) % 1.0, max(s, 0.35), v)
    return int(round(r * 255)), int(round(g * 255)), int(round(b * 255))


def png_chunk(tag, payload):
    body = tag + payload
    return struct.pack(">I", len(payload)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)


def encode_png(image):
    """PNG of a Pillow image (RGB, or RGBA where a rim leaves the inside clear)."""
    width, height = image.size
    colour_type, depth = (6, 4) if image.mode == "RGBA" else (2, 3)
    raw = image.tobytes()
    stride = width * depth
    rows = b"".join(b"\x00" + raw[y * stride:(y + 1) * stride] for y in range(height))  # filter 0
    ihdr = struct.pack(">IIBBBBB", width, height, 8, colour_type, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + png_chunk(b"IHDR", ihdr)
            + png_chunk(b"tEXt", b"Comment\x00placeholder")
            + png_chunk(b"IDAT", zlib.compress(rows, 9))
            + png_chunk(b"IEND", b""))


_fonts = {}


def font(size):
    if size not in _fonts:
        try:
            _fonts[size] = ImageFont.truetype(FONT, size)
        except OSError:
            sys.exit("make_assets.py needs the font %s: apt-get install fonts-wqy-microhei" % FONT)
    return _fonts[size]


def draw_word(draw, word, x, y, w, h, fill):
    """word centred in the w x h box at x, y: the largest size (up to 40 px) that fits inside a
    margin, light on a dark fill and dark on a light one."""
    if not word.strip():
        return
    margin = max(2, min(w, h) // 10)
    size = min(40, h - 2 * margin)
    while size > 8:
        left, top, right, bottom = draw.textbbox((0, 0), word, font=font(size))
        if right - left <= w - 2 * margin and bottom - top <= h - 2 * margin:
            break
        size -= 1
    left, top, right, bottom = draw.textbbox((0, 0), word, font=font(size))
    r, g, b = fill[:3]
    ink = (24, 24, 24) if 0.299 * r + 0.587 * g + 0.114 * b >= 128 else (244, 244, 244)
    draw.text((x + (w - (right - left)) // 2 - left, y + (h - (bottom - top)) // 2 - top), word,
              font=font(size), fill=ink)


def sprite_image(data):
    """The sprite's frames, row by row, each a solid rectangle in its own colour with its word; a
    rim sprite is one rim of its colour round a clear inside (frames drawn over the game's text)."""
    fw, fh, rows, cols = data["fw"], data["fh"], data["rows"], data["cols"]
    frames = rows * cols
    words = data.get("words", [])
    rim = data.get("rim")
    image = Image.new("RGBA" if rim else "RGB", (cols * fw, rows * fh), (0, 0, 0, 0) if rim else 0)
    draw = ImageDraw.Draw(image)
    if rim:
        draw.rectangle((0, 0, cols * fw - 1, rows * fh - 1), outline=data["colour"], width=rim)
    for k in range(frames):
        x, y = (k % cols) * fw, (k // cols) * fh
        colour = frame_colour(data["colour"], k, frames) if data.get("hue", 1) else data["colour"]
        if not rim:
            draw.rectangle((x, y, x + fw - 1, y + fh - 1), fill=colour)
        if words:
            draw_word(draw, words[min(k, len(words) - 1)], x, y, fw, fh, colour if not rim else (0, 0, 0))
    close = data.get("close")
    if close:
        mark = close_colour(data["colour"])
        draw.rectangle((cols * fw - close, 0, cols * fw - 1, close - 1), fill=mark)
        draw_word(draw, "关闭", cols * fw - close, 0, close, close, mark)
    return image


def close_colour(base):
    """The close mark's fill: the base colour's opposite hue, light on a dark base, dark on a light one."""
    h, s, v = colorsys.rgb_to_hsv(*(c / 255.0 for c in base))
    dark_base = 0.299 * base[0] + 0.587 * base[1] + 0.114 * base[2] < 128
    r, g, b = colorsys.hsv_to_rgb((h + 0.5) % 1.0, 0.75, 0.85 if dark_base else 0.4)
    return int(round(r * 255)), int(round(g * 255)), int(round(b * 255))


def sprite_png(data):
    return encode_png(sprite_image(data))


# ---------------------------------------------------------------- baseline JPEG (one colour)

class BitWriter:
    def __init__(self):
        self.out = bytearray()
        self.acc = 0
        self.n = 0

    def put(self, value, length):
        for i in range(length - 1, -1, -1):
            self.acc = (self.acc << 1) | ((value >> i) & 1)
            self.n += 1
            if self.n == 8:
                self.out.append(self.acc)
                if self.acc == 0xff:
                    self.out.append(0)  # byte stuffing
                self.acc = 0
                self.n = 0

    def flush(self):
        while self.n:
            self.put(1, 1)  # pad with one bits
        return bytes(self.out)


def jpeg_segment(marker, payload):
    return struct.pack(">BBH", 0xff, marker, len(payload) + 2) + payload


def dc_category(value):
    return 0 if value == 0 else abs(value).bit_length()


def encode_jpeg(width, height, colour):
    """Baseline JPEG of one solid colour: YCbCr 4:4:4, all quantisers 1, only DC coefficients.

    One DC Huffman table codes category 0 as 0 and categories 1-11 as 10000-11010, and one AC
    table holds only end-of-block, coded 0."""
    r, g, b = colour
    ycc = (0.299 * r + 0.587 * g + 0.114 * b,
           128 - 0.168736 * r - 0.331264 * g + 0.5 * b,
           128 + 0.5 * r - 0.418688 * g - 0.081312 * b)
    dcs = [8 * (min(255, max(0, int(round(c)))) - 128) for c in ycc]  # F(0,0) of a flat block
    bits = BitWriter()
    blocks = ((width + 7) // 8) * ((height + 7) // 8)
    previous = [0, 0, 0]
    for _ in range(blocks):
        for c in range(3):
            diff = dcs[c] - previous[c]
            previous[c] = dcs[c]
            cat = dc_category(diff)
            if cat:
                bits.put(0x10 + cat - 1, 5)
                bits.put(diff if diff > 0 else diff + (1 << cat) - 1, cat)
            else:
                bits.put(0, 1)
            bits.put(0, 1)  # end of block
    dc_table = bytes([0x00]) + bytes([1, 0, 0, 0, 11] + [0] * 11) + bytes(range(12))
    ac_table = bytes([0x10]) + bytes([1] + [0] * 15) + bytes([0x00])
    return (b"\xff\xd8"
            + jpeg_segment(0xe0, b"JFIF\x00\x01\x01\x00\x00\x01\x00\x01\x00\x00")
            + jpeg_segment(0xfe, b"placeholder")
            + jpeg_segment(0xdb, b"\x00" + b"\x01" * 64)
            + jpeg_segment(0xc0, struct.pack(">BHHB", 8, height, width, 3)
                           + b"\x01\x11\x00\x02\x11\x00\x03\x11\x00")
            + jpeg_segment(0xc4, dc_table + ac_table)
            + jpeg_segment(0xda, b"\x03\x01\x00\x02\x00\x03\x00\x00\x3f\x00")
            + bits.flush()
            + b"\xff\xd9")


# ---------------------------------------------------------------- apk_head.png records

def utf(text):
    data = text.encode("utf-8")
    return struct.pack(">i", len(data)) + data


def sprite_record(index, data):
    # ResourceManager.readRecord case 0 + SpriteImage.readHeader, format -1 (grid)
    return struct.pack(">ihhbhh", index, data["cols"] * data["fw"], data["rows"] * data["fh"],
                       -1, data["fw"], data["fh"])


def anim_record(data, image):
    # sprite2.Sprite.load: image ids, then frames; each part is a cache.Frame
    fw, fh = image["fw"], image["fh"]
    out = struct.pack(">hh", 1, data["image"])
    out += struct.pack(">b", 1)                             # frame (action) count
    out += struct.pack(">bbh", 0, 1, 0)                     # type 0, one value: first part 0
    out += struct.pack(">h", data["parts"])
    for k in range(data["parts"]):
        # id, bounds x/y/w/h (read as width, height, offsetX, offsetY), type, delay, flags
        out += struct.pack(">8h", k, -(fw // 2), -(fh // 2), fw, fh, 0, 1, 0)
        out += struct.pack(">b", 0)                         # no extra data
        out += struct.pack(">h5h", 5, -(fw // 2), -(fh // 2), 0, 0, k)  # x, y, slot, transform, frame
    return out


def form_record(data):
    # widget.PartContainer.readParts, then each part's readState
    out = struct.pack(">bhh", len(data["parts"]), data["w"], data["h"])
    for kind, v in data["parts"]:
        if kind == "field":      # TextField.readState
            pid, x, y, w, h, masked = v[:6]
            out += struct.pack(">bh", 80, pid)
            out += struct.pack(">hhhh?bibb", x, y, w, h, bool(masked), 0, 0, 0, 0)
            out += utf("") + utf(v[6] if len(v) > 6 else "")  # name, text
        elif kind == "label":    # TextLabel.readState
            pid, x, y, font, colour = v
            out += struct.pack(">bh", 24, pid)
            out += struct.pack(">hhbbi", x, y, 0, font, colour) + utf("")
        elif kind == "image":    # ImageView.readState
            pid, x, y, image, frame = v
            out += struct.pack(">bh", 0, pid)
            out += struct.pack(">hhhbb", x, y, image, 0, frame)
        elif kind == "button":   # SpriteWidget.readState
            pid, x, y, w, h, sprite, mode, group, draw = v
            out += struct.pack(">bh", 81, pid)
            out += struct.pack(">hhhhhbib", x, y, w, h, sprite, mode, group, draw)
        elif kind == "animpart": # AnimatedWidget.readState: the offsets are absolute (centre)
            pid, x, y, w, h, anim = v
            out += struct.pack(">bh", 51, pid)
            out += struct.pack(">hhhbbhhhh", anim, x + w // 2, y + h // 2, 0, 0, x, y, w, h)
        elif kind == "grid":     # type 82: 4 shorts + 1 byte skipped, then GridSelector.readState
            pid, x, y, w, h, cols, rows = v
            out += struct.pack(">bh", 82, pid) + struct.pack(">hhhhb", 0, 0, 0, 0, 0)
            out += struct.pack(">hhhhbb", x, y, w, h, cols, rows)
    return out


def scene_record(data):
    # type 3 raw bytes, read by sprite.SpriteScene.load: s name, h version 1, h mapWidth,
    # h mapHeight, b (unused), b layerCount 1, then one layer: b type 3 (the root sprite group,
    # which the game adds the hero to; only a listed layer is drawn), h spriteCount 0
    # (sprite.LayerGroup.load)
    # Each 'actor' line below the scene line adds one sprite to that group (sprite.LayerGroup.load,
    # SpriteItem.load): b 0 (ignored), b keyType, l keyId, b mode 4 (animation), h animId,
    # b action 0, b direction 0, h x, h y, then h 0 (no extra block for the key type's store,
    # KnightGameLogic.getSceneAt: type 2 is an NPC with a NameTag filled by the 1800 states).
    actors = data.get("actors", [])
    out = utf(data["name"]) + struct.pack(">hhhbbbh", 1, data["w"], data["h"], 0, 1, 3, len(actors))
    for key_type, key_id, x, y, anim in actors:
        out += struct.pack(">bbqbhbbhhh", 0, key_type, key_id, 4, anim, 0, 0, x, y, 0)
    return out


def main():
    level, records, files = read_listing(LISTING)
    check_listing(records)
    sprites = dict((rid, data) for kind, rid, data in records if kind == "sprite")

    images = bytearray()
    head = struct.pack(">ii", level, len(records))
    for kind, rid, data in records:
        if kind == "sprite":
            payload, rtype = sprite_record(len(images), data), 0
            images += sprite_png(data)
        elif kind == "anim":
            payload, rtype = anim_record(data, sprites[data["image"]]), 2
        elif kind == "scene":
            payload, rtype = scene_record(data), 3
        else:
            payload, rtype = form_record(data), 1
        head += struct.pack(">ibi", rid, rtype, len(payload)) + payload
    head += struct.pack(">i", -1)

    os.makedirs(ASSETS, exist_ok=True)
    outputs = {"apk_head.png": head, "apk_imgs.png": bytes(images), "files.txt": b""}
    for name, data in files:
        if name.endswith(".jpg") and not data.get("words"):
            outputs[name] = encode_jpeg(data["fw"], data["fh"], data["colour"])
        elif name.endswith(".jpg"):
            out = io.BytesIO()
            sprite_image(data).save(out, "JPEG", quality=90)
            outputs[name] = out.getvalue()
        else:
            outputs[name] = sprite_png(data)
    for name in sorted(outputs):
        with open(os.path.join(ASSETS, name), "wb") as f:
            f.write(outputs[name])
        print("%-18s %7d bytes" % (name, len(outputs[name])))


if __name__ == "__main__":
    main()
