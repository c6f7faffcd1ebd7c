INSERT INTO t_province (id, name, code) VALUES ('110000', '北京市', '110000');
INSERT INTO t_province (id, name, code) VALUES ('310000', '上海市', '310000');
INSERT INTO t_province (id, name, code) VALUES ('330000', '浙江省', '330000');
INSERT INTO t_province (id, name, code) VALUES ('440000', '广东省', '440000');
